/*
 * Maps banner network names to adapter class names, builds adapters by reflection and reports
 * which networks are usable. A network counts as usable when a class from its SDK loads. A network
 * is removed from bannerClassNames for good when that check fails, when it has no check entry, or
 * when building its adapter fails. After that, createBanner returns null for it and getAdsList
 * skips it. get() creates the singleton lazily and without locking.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.common.utils.AdLogger;
import com.valretix.platform.banner.BaseBannerPlatform;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BannerPlatformFactory {
    private static final String tag = "ValretixAds_" + BannerPlatformFactory.class.getSimpleName();

    /**
     * Network key to adapter class name. Entries are only ever removed. ConcurrentHashMap lets
     * getAdsList remove keys through isPlatformAvailable while it iterates keySet without throwing
     * ConcurrentModificationException.
     */
    private Map<String, String> bannerClassNames = new ConcurrentHashMap<>();
    /**
     * Network key to one SDK class whose presence marks the network as usable. It is never changed
     * after construction.
     */
    private Map<String, String> checkClassNames = new ConcurrentHashMap<>();

    private BannerPlatformFactory() {
        // 类名要填全类名
        // 聚合 必须是没被混淆过的类名
        bannerClassNames.put("Toutiao", "com.valretix.platform.banner.ToutiaoBanner");
        bannerClassNames.put("AdMob", "com.valretix.platform.banner.AdMobDomesticBanner");
        bannerClassNames.put("GDT", "com.valretix.platform.banner.GDTBanner");

        checkClassNames.put("Toutiao", "com.bytedance.sdk.openadsdk.TTAdManager");
        checkClassNames.put("GDT", "com.qq.e.ads.banner.BannerView");
        checkClassNames.put("AdMob", "com.google.android.gms.ads.AdView");
    }

    /**
     * 检测平台可用性
     */
    private boolean isPlatformAvailable(String platformName) {
        // Class.forName throws instead of returning null, so reaching the assignment means the
        // class loaded. Any failure also prunes the network from bannerClassNames.
        boolean isAvailable = false;
        try {
            String checkName = checkClassNames.get(platformName);
            if (TextUtils.isEmpty(checkName)) {
                removePlatform(platformName);
            } else {
                Class clazz = Class.forName(checkName);
                isAvailable = clazz != null;
            }
        } catch (ClassNotFoundException e) {
            removePlatform(platformName);
            AdLogger.w(tag, "ClassNotFoundException : " + platformName);
        }
        return isAvailable;
    }

    private void removePlatform(String platformName) {
        bannerClassNames.remove(platformName);
    }

    private static BannerPlatformFactory instance;

    public static BannerPlatformFactory get() {
        if (instance == null) {
            instance = new BannerPlatformFactory();
        }
        return instance;
    }

    /**
     * Adapters need a public constructor taking three Strings: appID, placementID and businessID,
     * in that order. An unknown key returns null. Any failure, including a result that is not a
     * BaseBannerPlatform, removes the key, so later calls return null without trying again.
     */
    public BaseBannerPlatform createBanner(String platformName, String appID, String placementID, String businessID) {
        BaseBannerPlatform target = null;
        String className = bannerClassNames.get(platformName);
        if (className != null && !TextUtils.isEmpty(className)) {
            try {
                Class clazz = Class.forName(className);
                Constructor constructor = clazz.getConstructor(String.class, String.class, String.class);
                Object obj = constructor.newInstance(appID, placementID, businessID);
                if (obj instanceof BaseBannerPlatform) {
                    return (BaseBannerPlatform) obj;
                }
                AdLogger.w(tag, "Cannot convert type BaseBannerPlatform");
            } catch (Exception e) {
                AdLogger.w(tag, e.getClass().getSimpleName());
            }
            removePlatform(platformName);
        }
        return target;
    }

    public String getAdsList() {
        StringBuilder builder = new StringBuilder();
        for (String key : bannerClassNames.keySet()) {
            if (isPlatformAvailable(key)) {
                builder.append(key);
                builder.append(",");
            }
        }
        // Trims the trailing comma; for example, "GDT,AdMob," becomes "GDT,AdMob". If no network
        // is usable, the result is an empty string.
        if (builder.length() > 1) {
            int index = builder.lastIndexOf(",");
            if (index != -1) {
                builder.delete(index, index + 1);
            }
        }
        return builder.toString();
    }
}
