package com.valretix.adx;

import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;

import java.io.File;

/**
 * Looks up ADX image creatives in the image cache directories (interstitial and native).
 */
public class AdxImageFiles {

    public static boolean isImageFileExist(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        return new File(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + fileName).exists()
                || new File(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + fileName).exists();
    }
}
