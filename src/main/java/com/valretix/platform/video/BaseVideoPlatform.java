package com.valretix.platform.video;

import android.app.Activity;

import com.valretix.ValretixAdsError;
import com.valretix.common.utils.AdLogger;
import com.valretix.common.utils.ContextUtil;
import com.valretix.core.SdkContext;
import com.valretix.listener.VideoEventListener;

/**
 * Base of the video adapters. VideoPlatformFactory builds them through the
 * (String, String, String, int) constructor.
 */
public abstract class BaseVideoPlatform {
    private static final String TAG = "ValretixAds_BaseVideoPlatform";

    /**
     * App key the third-party SDK is initialised with.
     */
    protected String appKey;
    protected String ourBlockId;
    protected String dspAppKey;
    protected int dspPositionType;

    public BaseVideoPlatform(String appKey, String ourBlockId, String dspAppKey, int dspPositionType) {
        this.appKey = appKey;
        this.ourBlockId = ourBlockId;
        this.dspAppKey = dspAppKey;
        this.dspPositionType = dspPositionType;
    }

    public abstract String getPlatformName();

    /**
     * 1 loading, 2 ready, 3 closed, 4 failed.
     */
    public abstract int getStatusCode();

    public abstract void preload(Activity activity, String appKey, String blockId, String cacheId,
                                 VideoEventListener videoEventListener);

    public abstract void show(Activity activity, String blockId, String ourBlockId);

    public abstract String[] requiredPermission();

    /**
     * True when every permission the platform requires is granted.
     */
    public boolean checkEnv() {
        String[] permissions = requiredPermission();
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        if (SdkContext.sApplicationContext == null) {
            AdLogger.w(TAG, "application context is null");
            return false;
        }
        for (String permission : permissions) {
            if (!ContextUtil.checkPermission(SdkContext.sApplicationContext, permission)) {
                AdLogger.w(TAG, getPlatformName() + " lacks permission " + permission);
                return false;
            }
        }
        return true;
    }

    protected void callbackLoadFailed(VideoEventListener listener, String ourBlockId,
                                      ValretixAdsError error, String msg) {
        if (listener != null) {
            listener.onAdLoadFailed(ourBlockId, error.getErrorCode(), msg);
        }
    }

    protected void callbackPlayFailed(VideoEventListener listener, String ourBlockId,
                                      ValretixAdsError error, String msg) {
        if (listener != null) {
            listener.onVideoPlayFailed(ourBlockId, error.getErrorCode(), msg);
        }
    }
}
