package com.valretix.banner;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixBannerAd;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.banner.bean.BannerPlatformBean;
import com.valretix.banner.config.BannerConfigProcessor;
import com.valretix.banner.platform.BannerListenerReceiver;
import com.valretix.banner.platform.BannerPlatformContainer;
import com.valretix.banner.platform.BannerPlatformProcessor;
import com.valretix.banner.strategy.StrategyType;
import com.valretix.common.utils.AdLogger;
import com.valretix.core.helper.ShowLimitHelper;

import java.util.Set;

public class BannerStrategy {
    private static final String TAG = "ValretixAds_BannerStrategy";
    private static volatile BannerStrategy instance;
    private BannerPlatformProcessor platformProcessor;
    private BannerConfigProcessor configProcessor;

    private BannerStrategy(BannerPlatformProcessor pp, BannerConfigProcessor cp) {
        AdLogger.i("", "version:4.4.6 product:ValretixBannerAd");
        AdLogger.i(TAG, "");
        AdLogger.d(TAG, "Platform list : " + pp.getSDKList());
        this.configProcessor = cp;
        this.platformProcessor = pp;
        reportEvent("");
    }

    private void reportEvent(String eventType) {
        reportEventForBlock(eventType, null);
    }

    private void reportEventForBlock(String eventType, String ourBlockId) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType);
        if (!TextUtils.isEmpty(ourBlockId)) {
            builder.setBlockId(ourBlockId);
        }
        ReportHelper.getInstance().reportBanner(builder);
    }

    private void parseBlockConfigs(String ourBlockId, boolean force) {
        if (force || !platformProcessor.isParse(ourBlockId)) {
            Set<BannerPlatformBean> priorSDKBeanSet = configProcessor.getConfigs(ourBlockId, StrategyType.Prior);
            Set<BannerPlatformBean> normalSDKBeanSet = configProcessor.getConfigs(ourBlockId, StrategyType.Normal);
            platformProcessor.parseBlockConfig(ourBlockId, StrategyType.Prior, priorSDKBeanSet, true);
            platformProcessor.parseBlockConfig(ourBlockId, StrategyType.Normal, normalSDKBeanSet, true);
        }
    }

    public static BannerStrategy getInstance() {
        if (instance == null) {
            synchronized (BannerStrategy.class) {
                if (instance == null) {
                    instance = new BannerStrategy(new BannerPlatformProcessor(
                            new BannerPlatformContainer(), new BannerListenerReceiver()), new BannerConfigProcessor());
                }
            }
        }
        return instance;
    }

    public boolean isLoadSuccessful(String ourBlockId) {
        return platformProcessor.isReady(ourBlockId);
    }

    public void load(@NonNull final String ourBlockId, @NonNull final Activity activity,
                     @Nullable ValretixBannerAd.AdLoadListener adLoadListener) {
        final LoadListenerWrapper wrapper = new LoadListenerWrapper(adLoadListener);
        if (configProcessor.needRefreshConfig()) {
            configProcessor.refreshBannerConfig(platformProcessor.getSDKList(),
                    new BannerConfigProcessor.RefreshCallback() {
                @Override
                public void onComplete() {
                    // 强制重新解析广告位配置
                    parseBlockConfigs(ourBlockId, true);
                    platformProcessor.loadAd(ourBlockId, activity, wrapper);
                }

                @Override
                public void onError(int errorCode, String reason) {
                    AdLogger.i(TAG, "refresh config Failed, errorCode=" + errorCode + ",msg=" + reason);
                    wrapper.onAdLoadFailed(ourBlockId, 500101, "Data error from server.");
                }
            });
        } else {
            parseBlockConfigs(ourBlockId, false);
            platformProcessor.loadAd(ourBlockId, activity, wrapper);
        }
    }

    public void release() {

    }

    public void chooseAndShow(@NonNull String ourBlockId, @NonNull ViewGroup viewGroup,
                              @NonNull Activity activity, @Nullable ValretixBannerAd.AdInteractionListener interactionListener) {
        ValretixBannerAd.AdInteractionListener interactionListenerWrapper = new InteractionListenerWrapper(interactionListener);
        if (configProcessor.isOverLimit(ourBlockId)) {
            AdLogger.w(TAG, "It's over showLimit [blockId = " + ourBlockId + "]");
            interactionListenerWrapper.onAdError(ourBlockId, 5003, "The impressions is out of limits.");

            // 释放
            platformProcessor.releaseAdResource(ourBlockId);
            return;
        }

        if (isLoadSuccessful(ourBlockId)) {
            reportEventForBlock("", ourBlockId);
            platformProcessor.chooseAndShow(ourBlockId, viewGroup, activity, interactionListenerWrapper);
            return;
        }
        AdLogger.w(TAG, ourBlockId + " no ready");
        interactionListenerWrapper.onAdError(ourBlockId, 1001, "No AD ready.");
    }

    private class InteractionListenerWrapper implements ValretixBannerAd.AdInteractionListener {

        private ValretixBannerAd.AdInteractionListener delegate;

        InteractionListenerWrapper(@Nullable ValretixBannerAd.AdInteractionListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onAdDisplay(String ourBlockId) {
            ShowLimitHelper.updateShowLimit(ourBlockId);
            AdLogger.i(TAG, "onAdDisplay [ourBlockId=" + ourBlockId + "]");
            if (delegate != null) {
                delegate.onAdDisplay(ourBlockId);
            }
        }

        @Override
        public void onAdClicked(String ourBlockId) {
            AdLogger.i(TAG, "onAdClicked [ourBlockId=" + ourBlockId + "]");
            if (delegate != null) {
                delegate.onAdClicked(ourBlockId);
            }
        }

        @Override
        public void onAdClose(String ourBlockId) {
            AdLogger.i(TAG, "onAdClose [ourBlockId=" + ourBlockId + "]");
            if (delegate != null) {
                delegate.onAdClose(ourBlockId);
            }
        }

        @Override
        public void onAdError(String ourBlockId, int errorCode, String msg) {
            AdLogger.i(TAG, "onAdLoadFailed [ourBlockId=" + ourBlockId
                    + ",errorCode=" + errorCode + ",msg=" + msg + "]");
            if (delegate != null) {
                delegate.onAdError(ourBlockId, errorCode, msg);
            }
        }
    }

    private class LoadListenerWrapper implements ValretixBannerAd.AdLoadListener {

        private ValretixBannerAd.AdLoadListener delegate;

        LoadListenerWrapper(ValretixBannerAd.AdLoadListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onAdLoaded(String ourBlockId) {
            AdLogger.i(TAG, "onAdLoaded [ourBlockId=" + ourBlockId + "]");
            if (delegate != null) {
                delegate.onAdLoaded(ourBlockId);
            }
        }

        @Override
        public void onAdLoadFailed(String ourBlockId, int errorCode, String msg) {
            AdLogger.i(TAG, "onAdLoadFailed [ourBlockId=" + ourBlockId
                    + ",errorCode=" + errorCode + ",msg=" + msg + "]");
            if (delegate != null) {
                delegate.onAdLoadFailed(ourBlockId, errorCode, msg);
            }
        }
    }
}
