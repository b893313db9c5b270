package com.valretix.platform.banner;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qq.e.ads.banner.BannerView;
import com.valretix.common.utils.AdLogger;
import com.valretix.platform.core.PlatformStatusListener;

/**
 * GDT banner adapter: appKey is the GDT app id and blockId the GDT position id.
 */
public class GDTBanner extends BaseBannerPlatform {
    private static final String TAG = "ValretixAds_GDTBanner";

    private BannerView bannerView;

    public GDTBanner(String appKey, String appSecret, String blockId) {
        super(appKey, appSecret, blockId);
    }

    @Override
    public void load(Activity activity) {
        AdLogger.i(TAG, "load [appId=" + appKey + ",posId=" + blockId + "]");
        if (bannerView != null) {
            bannerView.destroy();
        }
        bannerView = new BannerView(activity, appKey, blockId);
        bannerView.setADListener(new BannerView.BannerADListener() {
            @Override
            public void onADReceive() {
                AdLogger.i(TAG, "onADReceive");
                notifyStatus(PlatformStatusListener.LOAD_SUCCESS, null);
            }

            @Override
            public void onNoAD(int errorCode, String errorMsg) {
                AdLogger.w(TAG, "onNoAD code=" + errorCode + ",msg=" + errorMsg);
                notifyStatus(PlatformStatusListener.LOAD_FAILED, "code:" + errorCode + " message:" + errorMsg);
            }

            @Override
            public void onADClicked() {
                AdLogger.i(TAG, "onADClicked");
                notifyStatus(PlatformStatusListener.CLICKED, null);
            }

            @Override
            public void onADClosed() {
                AdLogger.i(TAG, "onADClosed");
                notifyStatus(PlatformStatusListener.CLOSED, null);
            }
        });
        notifyStatus(PlatformStatusListener.LOAD_START, null);
        bannerView.loadAD();
    }

    @Override
    public void show(ViewGroup adContainer, Activity activity) {
        if (bannerView == null) {
            notifyStatus(PlatformStatusListener.SHOW_FAILED, "banner not loaded");
            return;
        }
        ViewParent parent = bannerView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(bannerView);
        }
        adContainer.removeAllViews();
        adContainer.addView(bannerView);
        notifyStatus(PlatformStatusListener.SHOW_SUCCESS, null);
    }
}
