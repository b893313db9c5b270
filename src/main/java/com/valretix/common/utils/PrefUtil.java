package com.valretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valretix.core.SdkContext;

/**
 * SharedPreferences 工具类，使用 SdkContext 中的应用 Context
 */
public class PrefUtil {

    private static final String PREF_NAME = "valretix_ads_pref";

    private static SharedPreferences getPref() {
        return SdkContext.sApplicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or "" when none is stored
     */
    public static String getString(String key) {
        return getPref().getString(key, "");
    }

    public static void putString(String key, String value) {
        getPref().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPref().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPref().edit().putInt(key, value).apply();
    }
}
