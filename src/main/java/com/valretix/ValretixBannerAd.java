package com.valretix;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.banner.BannerStrategy;

/**
 * Banner ad of one of our block ids. Call SdkContext.init first, then loadAd, then show into a
 * ViewGroup once AdLoadListener.onAdLoaded arrived.
 */
public class ValretixBannerAd {

    private Activity activity;
    private String blockId;

    public ValretixBannerAd(Activity activity, String blockId) {
        this.activity = activity;
        this.blockId = blockId;
    }

    public void loadAd(AdLoadListener listener) {
        BannerStrategy.getInstance().load(blockId, activity, listener);
    }

    public boolean isReady() {
        return BannerStrategy.getInstance().isLoadSuccessful(blockId);
    }

    public void show(ViewGroup viewGroup, AdInteractionListener listener) {
        BannerStrategy.getInstance().chooseAndShow(blockId, viewGroup, activity, listener);
    }

    public void destroy() {
        BannerStrategy.getInstance().release();
    }

    public interface AdLoadListener {
        void onAdLoaded(String ourBlockId);

        void onAdLoadFailed(String ourBlockId, int errorCode, String msg);
    }

    public interface AdInteractionListener {
        void onAdDisplay(String ourBlockId);

        void onAdClicked(String ourBlockId);

        void onAdClose(String ourBlockId);

        void onAdError(String ourBlockId, int errorCode, String msg);
    }
}
