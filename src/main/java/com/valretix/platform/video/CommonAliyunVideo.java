/*
 * Adapts NGA SDK video ads to the BaseVideoPlatform contract. preload checks its arguments, waits
 * for the shared SDK init through AliyunInitManager, then requests an ad on the UI thread.
 * AliyunVideoListener receives the SDK lifecycle events, keeps the ready controller, updates the
 * status code and forwards each stage to the VideoEventListener and to ReportHelper. show plays
 * the cached ad through that controller, and closing the ad destroys it, so each playback needs a
 * new preload. The flags isReward, isFirstShow and isSdkShow hold per-playback state shared
 * between these paths.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.AdLogger;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.aliyun.AliyunInitManager;
import com.valretix.platform.core.IUIDestroy;
import com.valretix.platform.core.LogMsgConstants;

public class CommonAliyunVideo extends BaseVideoPlatform implements IUIDestroy {
    private static final String TAG = "ValretixAds_" + CommonAliyunVideo.class.getSimpleName();
    /**
     * This is the status given to the framework: 0 before any preload, 1 while loading, 2 when an
     * ad is ready, 3 after close, and 4 after a config, init, load or show failure.
     */
    private int mStatusCode = 0;
    /**
     * This block id goes into reports and callbacks; it is set in the constructor and replaced by
     * the id passed to show.
     */
    private String mOurBlockId = "";
    private VideoEventListener mVideoEventListener;
    private NGAVideoController mController;
    private AliyunVideoListener mAliyunVideoListener;
    /**
     * isReward is set when the SDK reports completion and is read on close. isFirstShow lets the
     * start event fire once per playback. isSdkShow decides whether onErrorAd counts as a play
     * failure or a load failure.
     */
    private boolean isReward = false;
    private boolean isFirstShow = true;
    private boolean isSdkShow = false;
    
    public CommonAliyunVideo(String ourAppKey, String ourBlockId, String dspAppKey, int dspPositionType) {
        super(ourAppKey, ourBlockId, dspAppKey, dspPositionType);
        mOurBlockId = ourBlockId;
    }
    
    @Override
    public String getPlatformName() {
        return "Aliyun-common";
    }
    
    @Override
    public int getStatusCode() {
        return mStatusCode;
    }
    
    @Override
    public void onDestroy() {
        if (mController != null) {
            mController.destroyAd();
            mController = null;
        }
    }
    
    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, String cacheId,
            VideoEventListener videoEventListener) {
        AdLogger.i(TAG, "preload aliyun : [appKey=" + appKey + ",blockId=" + blockId + "]");
        this.mVideoEventListener = videoEventListener;
        // Per-playback flags are reset here so a preload after an earlier playback starts clean.
        isReward = false;
        isFirstShow = true;
        isSdkShow = false;
        // An empty blockId or appKey is a config error and sets status 4, while a null activity is
        // reported as an invalid argument and leaves the status unchanged.
        if (TextUtils.isEmpty(blockId)) {
            mStatusCode = 4;
            String errMsg = LogMsgConstants.getParameterEmptyLogger("blockId");
            AdLogger.w(TAG, errMsg);
            callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.CONFIG_ERROR, errMsg);
            return;
        }
        
        if (TextUtils.isEmpty(appKey)) {
            mStatusCode = 4;
            String errMsg = LogMsgConstants.getParameterEmptyLogger("appKey");
            AdLogger.w(TAG, errMsg);
            callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.CONFIG_ERROR, errMsg);
            return;
        }
        
        if (activity == null) {
            String errMsg = LogMsgConstants.getParameterEmptyLogger("activity");
            AdLogger.w(TAG, errMsg);
            callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.INVALID_ARGUMENT, errMsg);
            return;
        }
        mStatusCode = 1;
        // SDK init uses the platform's own appKey field, not the preload argument
        AliyunInitManager.getInstance().execute(this.appKey, activity, new AliyunInitManager.InitCallback() {
            @Override
            public void onSuccessful() {
                AdLogger.v(TAG, "init success");
                // The preload arguments appKey and blockId, not the fields, go into the ad
                // request.
                loadAd(activity, appKey, blockId);
            }
            
            @Override
            public void onFailed(String errorMsg) {
                AdLogger.w(TAG, "init failed : " + errorMsg);
                mStatusCode = 4;
                callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.INTERNAL_ERROR, errorMsg);
            }
        });
    }
    
    private void loadAd(final Activity activity, final String appKey, final String blockId) {
        // The request stage is reported first, and then the properties and the loadAd call run on
        // the activity's UI thread.
        reportEvent("03");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new listener is made for each load so that this load's SDK events reach it.
                mAliyunVideoListener = new AliyunVideoListener();
                NGAVideoProperties ngaVideoProperties = new NGAVideoProperties(activity, appKey, blockId);
                ngaVideoProperties.setListener(mAliyunVideoListener);
                NGASDKFactory.getNGASDK().loadAd(ngaVideoProperties);
            }
        });
    }
    
    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        AdLogger.i(TAG, "Aliyun show: " + ourBlockId);
        mOurBlockId = ourBlockId;
        // This is set before the readiness check, so from here on any onErrorAd is reported as a
        // play failure; only the next preload clears it.
        isSdkShow = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ad plays only when the current controller reports a cached ad. A null
                // controller, whether never loaded or destroyed by onCloseAd or onDestroy, is
                // reported as a show error.
                if (mController != null && mController.hasCacheAd()) {
                    reportEvent("14");
                    mController.showAd();
                } else {
                    mStatusCode = 4;
                    callbackPlayFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.SHOW_ERROR,
                            "No ready but call show");
                }
            }
        });
    }
    
    @Override
    public String[] requiredPermission() {
        return new String[0];
    }
    
    private void reportEvent(String event) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(event)
                .setBlockId(mOurBlockId)
                .setDspId(getPlatformName())
                .setDspVersion("2.4.31");
        ReportHelper.getInstance().reportVideo(builder);
    }
    
    private class AliyunVideoListener implements NGAVideoListener {
        @Override
        public void onRequestAd() {
            AdLogger.v(TAG, "Aliyun Video onRequestAd");
        }
        
        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            AdLogger.i(TAG, "Aliyun Video onReadyAd");
            // The controller is kept for show; the cast relies on this listener being set only on
            // NGAVideoProperties, as loadAd does.
            mController = (NGAVideoController) controller;
            mStatusCode = 2;
            reportEvent("04");
            if (mVideoEventListener != null) {
                mVideoEventListener.onAdLoaded(mOurBlockId);
            }
        }
        
        @Override
        public void onShowAd() {
            AdLogger.i(TAG, "Aliyun Video onShowAd");
            // Only the first onShowAd after a preload or a close reports and forwards the start.
            if (isFirstShow) {
                reportEvent("05");
                isFirstShow = false;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoStarted(mOurBlockId, getPlatformName());
                }
            }
        }
        
        @Override
        public void onClickAd() {
            AdLogger.i(TAG, "Aliyun Video onClickAd");
            reportEvent("06");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClicked(mOurBlockId);
            }
        }
        
        @Override
        public void onErrorAd(int code, String message) {
            AdLogger.w(TAG, "Aliyun Video onErrorAd code-->" + code + "  msg-->" + message);
            mStatusCode = 4;
            // The same SDK error becomes a play failure once show has been called, and a load
            // failure otherwise.
            if (isSdkShow) {
                callbackPlayFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "code:" + code + "   message:" + message);
            } else {
                callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "code:" + code + "   message:" + message);
            }
        }
        
        @Override
        public void onCompletedAd() {
            AdLogger.v(TAG, "Aliyun Video onCompletedAd");
            // Completion only marks the reward, which is delivered at close time.
            isReward = true;
        }
        
        @Override
        public void onCloseAd() {
            AdLogger.i(TAG, "onCloseAd");
            mStatusCode = 3;
            // The controller is released on close, so show() fails until a new ad is loaded.
            if (mController != null) {
                mController.destroyAd();
            }
            mController = null;
            reportEvent("07");
            // For example, a completed video followed by close sends the close and reward events
            // and onVideoFinished(id, true), while closing early sends only the close event and
            // false.
            if (isReward) {
                reportEvent("08");
            }
            
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            
            // These are reset after notifying, so the next playback of a newly loaded ad starts
            // and rewards afresh.
            isFirstShow = true;
            isReward = false;
        }
    }
}
