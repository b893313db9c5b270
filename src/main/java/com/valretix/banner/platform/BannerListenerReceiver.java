/*
 * Routes platform load and show status events to the listeners an ad slot registered, and
 * subscribes itself to the shared PlatformStatusListener when constructed. Load listeners are
 * keyed by our block id and show listeners by platform id, so the two event kinds are matched on
 * different fields of the status bean. Registering again under the same key replaces the earlier
 * receiver. A LoadReceiver merges the results of several platforms into one outcome for the slot,
 * while a ShowReceiver has no state and forwards each event. Events with no registered receiver
 * are only logged.
 */
package com.valretix.banner.platform;

import com.valretix.ValretixBannerAd;
import com.valretix.common.utils.AdLogger;
import com.valretix.platform.core.PlatformStatusListener;

import java.util.HashMap;
import java.util.Map;

public class BannerListenerReceiver implements PlatformStatusListener.IReceiver {

    private static final String TAG = "ValretixAds_BannerListenerReceiver";

    /**
     * Re-registering a slot swaps in a fresh LoadReceiver, which resets its loaded and failed
     * flags and its failure count for the new load round.
     */
    private Map<String, LoadReceiver> loadReceivers = new HashMap<>();
    /**
     * Keyed by platform id rather than slot id, so one platform shown for another slot replaces
     * the receiver held here.
     */
    private Map<String, ShowReceiver> showReceivers = new HashMap<>();

    public BannerListenerReceiver() {
        // Events that arrive before a matching register call find no receiver and are only logged.
        PlatformStatusListener.get().subscribe(this);
    }

    @Override
    public void receiveLoadStatus(PlatformStatusListener.StatusBean statusBean) {
        // 平台加载回调
        LoadReceiver loadReceiver = loadReceivers.get(statusBean.getOurBlockId());
        // A missing receiver is only logged; the switch still runs, and every branch checks for
        // null before calling.
        if (loadReceiver == null) {
            AdLogger.d(TAG, statusBean.getOurBlockId() + " no set loadReceiver");
        }
        // Any life code other than LOAD_SUCCESS and LOAD_FAILED, such as LOAD_START, is ignored
        // here.
        switch (statusBean.getLifeCode()) {
            case PlatformStatusListener.LOAD_SUCCESS:
                if (loadReceiver != null) {
                    loadReceiver.onLoaded();
                }
                break;
            case PlatformStatusListener.LOAD_FAILED:
                if (loadReceiver != null) {
                    loadReceiver.onPlatformFailed();
                }
                break;
        }
    }

    @Override
    public void receiveShowStatus(PlatformStatusListener.StatusBean statusBean) {
        // 平台展示回调
        String platformId = statusBean.getPlatformId();
        ShowReceiver showReceiver = showReceivers.get(platformId);
        if (showReceiver == null) {
            AdLogger.d(TAG, statusBean.getOurBlockId() + " no set showReceiver");
        }
        // Only these four life codes reach the interaction listener; others are ignored.
        switch (statusBean.getLifeCode()) {
            case PlatformStatusListener.SHOW_SUCCESS:
                if (showReceiver != null) {
                    showReceiver.onDisplayed();
                }
                break;
            case PlatformStatusListener.SHOW_FAILED:
                if (showReceiver != null) {
                    showReceiver.onShowFailed(statusBean.getMsg());
                }
                break;
            case PlatformStatusListener.CLICKED:
                if (showReceiver != null) {
                    showReceiver.onClicked();
                }
                break;
            case PlatformStatusListener.CLOSED:
                if (showReceiver != null) {
                    showReceiver.onClosed();
                }
                break;
        }
    }

    /**
     * platformsCount is the number of platform failures needed before the slot's listener hears of
     * a load failure.
     */
    public void registerLoadReceiver(String blockId, ValretixBannerAd.AdLoadListener listener, int platformsCount) {
        loadReceivers.put(blockId, new LoadReceiver(blockId, listener, platformsCount));
    }

    public void registerShowReceiver(String platformId, String blockId, ValretixBannerAd.AdInteractionListener listener) {
        showReceivers.put(platformId, new ShowReceiver(blockId, listener));
    }

    private class LoadReceiver {
        private String blockId;
        private ValretixBannerAd.AdLoadListener listener;
        private int platformCount;
        private int loadFailures;
        /**
         * loaded and failed make the success and the all-failed callbacks fire at most once for
         * each registration.
         */
        private boolean loaded = false;
        private boolean failed = false;

        LoadReceiver(String blockId, ValretixBannerAd.AdLoadListener listener, int platformCount) {
            loadFailures = 0;
            this.blockId = blockId;
            this.listener = listener;
            this.platformCount = platformCount;
        }

        void onLoaded() {
            // The first platform to succeed wins, and later successes are ignored. This check does
            // not look at failed.
            if (!loaded) {
                loaded = true;
                AdLogger.i(TAG, "[blockId = " + blockId + "] load successful!");
                if (listener != null) {
                    listener.onAdLoaded(blockId);
                }
            }
        }

        void onPlatformFailed() {
            // Failures after a success, or after the all-failed report, are not counted.
            if (!loaded && !failed) {
                loadFailures++;
                // With platformCount 3, the first two failures only increment the count, and the
                // third sets failed and reports error 1001.
                if (loadFailures >= platformCount) {
                    failed = true;
                    AdLogger.w(TAG, "All of platforms load failed [blockId = " + blockId + "]");
                    if (listener != null) {
                        listener.onAdLoadFailed(blockId, 1001, "No AD ready.");
                    }
                }
            }
        }

    }

    /**
     * Forwards each show event for one platform to the slot's interaction listener, tagged with
     * the slot id, with no deduplication.
     */
    private class ShowReceiver {
        private String blockId;
        private ValretixBannerAd.AdInteractionListener listener;

        ShowReceiver(String blockId, ValretixBannerAd.AdInteractionListener listener) {
            this.blockId = blockId;
            this.listener = listener;
        }

        void onClicked() {
            if (listener != null) {
                listener.onAdClicked(blockId);
            }
        }

        void onShowFailed(String msg) {
            AdLogger.w(TAG, "[blockId = " + blockId + "] show failed! error : " + msg);
            if (listener != null) {
                // Reports code 1002 with the platform's message appended to the text.
                listener.onAdError(blockId, 1002, "Ad show failed.because " + msg);
            }
        }

        void onDisplayed() {
            AdLogger.i(TAG, "[blockId = " + blockId + "] show successful!");
            if (listener != null) {
                listener.onAdDisplay(blockId);
            }
        }

        void onClosed() {
            if (listener != null) {
                listener.onAdClose(blockId);
            }
        }

    }

}
