package com.valretix;

import android.os.Environment;

/**
 * SDK settings: where the ADX creatives are cached.
 */
public class ValretixAdsConfig {

    private static final String AD_ROOT_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValretixAds/cache/";

    public static final String AD_VIDEO_ROOT_PATH = AD_ROOT_PATH + "video/";
    public static final String AD_HTML_ROOT_PATH = AD_ROOT_PATH + "html/";
    public static final String AD_INTERSTITIAL_ROOT_PATH = AD_ROOT_PATH + "interstitial/";
    public static final String AD_NATIVE_ROOT_PATH = AD_ROOT_PATH + "native/";
}
