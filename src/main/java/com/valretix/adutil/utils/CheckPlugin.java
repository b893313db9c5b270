package com.valretix.adutil.utils;

import com.valretix.common.utils.AdLogger;
import com.valretix.platform.banner.BaseBannerPlatform;

/**
 * Check output for integrators: logs the cache (load) state of each ad platform.
 */
public class CheckPlugin {

    private static final String TAG = "ValretixAds_CheckPlugin";

    private static CheckPlugin instance;

    private CheckPlugin() {
    }

    public static CheckPlugin get() {
        if (instance == null) {
            synchronized (CheckPlugin.class) {
                if (instance == null) {
                    instance = new CheckPlugin();
                }
            }
        }
        return instance;
    }

    public void reportCache(BaseBannerPlatform platform, String state) {
        AdLogger.i(TAG, "[cache] " + platform + " " + state);
    }

    public void reportCache(BaseBannerPlatform platform, String state, String msg) {
        AdLogger.i(TAG, "[cache] " + platform + " " + state + ": " + msg);
    }
}
