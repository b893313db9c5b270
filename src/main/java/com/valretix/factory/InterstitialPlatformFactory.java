/*
 * Registry and factory for interstitial ad adapters across many networks. The constructor fills
 * two maps, one from network name to adapter class and one from network name to required SDK
 * classes. It probes each network through the class loader, removes those that fail, and records
 * the survivors as a comma-separated platformList. When "AdMob-Domestic" is available, it is
 * listed as "AdMob" and its entries take over the "AdMob" key. createPlatform builds adapters
 * reflectively and caches them in platforms, while getPlatform only reads that cache. onPause,
 * onResume and onDestroy forward to cached adapters that implement IUIDisplay or IUIDestroy.
 * getInstance uses double-checked creation under a class lock.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.common.utils.AdLogger;
import com.valretix.platform.core.IUIDestroy;
import com.valretix.platform.core.IUIDisplay;
import com.valretix.platform.interstitial.BasePlatform;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class InterstitialPlatformFactory {
    private static final String tag = "ValretixAds_" + InterstitialPlatformFactory.class.getSimpleName();
    /**
     * Cache of built adapters. The key comes from Utils.generateUniquePlatformKey(platformKey,
     * instanceResolve), or is the network name for single-instance networks. No method in this
     * class removes entries, including onDestroy.
     */
    private HashMap<String, BasePlatform> platforms = new HashMap<>();
    /**
     * Keys that share one cached adapter whatever instanceResolve is. They are matched against the
     * full platformKey passed in, not against the parsed network name.
     */
    private HashSet<String> singleInstanceNames = new HashSet<>();
    /**
     * For each network, the SDK classes that must all load before the network is offered.
     */
    private HashMap<String, String[]> requiredClasses;
    //存放平台名和类名的对应关系
    private HashMap<String, String> interstitialClassNames;
    private ClassLoader classLoader;
    private final String platformList;

    private static volatile InterstitialPlatformFactory instance;

    public static InterstitialPlatformFactory getInstance() {
        if (instance == null) {
            synchronized (InterstitialPlatformFactory.class) {
                if (instance == null) {
                    instance = new InterstitialPlatformFactory();
                }
            }
        }
        return instance;
    }

    private InterstitialPlatformFactory() {
        singleInstanceNames.add("Valretix");
        singleInstanceNames.add("Valretix_YS");
        singleInstanceNames.add("Adview");
        singleInstanceNames.add("Oneway");
        singleInstanceNames.add("Uniplay");
        singleInstanceNames.add("Baidu");
        singleInstanceNames.add("Applovin");
        singleInstanceNames.add("Supersonic");
        interstitialClassNames = new HashMap<>();
        requiredClasses = new HashMap<>();

        interstitialClassNames.put("Valretix", "com.valretix.platform.interstitial.ValretixInterstitial");
        interstitialClassNames.put("Valretix_YS", "com.valretix.platform.interstitialnative.Valretix_YSInterstitial");
        interstitialClassNames.put("GDT", "com.valretix.platform.interstitial.GDTInterstitial");
        interstitialClassNames.put("GDT_YS", "com.valretix.platform.interstitialnative.GDT_YSInterstitial");
        interstitialClassNames.put("Toutiao", "com.valretix.platform.interstitial.ToutiaoInterstitial");
        interstitialClassNames.put("Toutiao_YS", "com.valretix.platform.interstitialnative.Toutiao_YSInterstitial");
        interstitialClassNames.put("Toutiao-CY", "com.valretix.platform.interstitial.ToutiaoVideoInterstitial");
        interstitialClassNames.put("Uniplay", "com.valretix.platform.interstitial.UniplayInterstitial");
        interstitialClassNames.put("Mobvista", "com.valretix.platform.interstitial.MobvistaInterstitial");
        interstitialClassNames.put("Mobvista-CY", "com.valretix.platform.interstitial.MobvistaVideoInterstitial");
        interstitialClassNames.put("Aliyun-common", "com.valretix.platform.interstitial.CommonAliyunInterstitial");
        interstitialClassNames.put("Inmobi", "com.valretix.platform.interstitial.InmobiInterstitial");
        interstitialClassNames.put("Adview", "com.valretix.platform.interstitial.AdviewInterstitial");
        interstitialClassNames.put("AdMob-Domestic", "com.valretix.platform.interstitial.AdMobDomesticInterstitial");
        interstitialClassNames.put("Oneway", "com.valretix.platform.interstitial.OnewayVideoInterstitial");
        interstitialClassNames.put("Baidu", "com.valretix.platform.interstitial.BaiduInterstitial");
        interstitialClassNames.put("AdMob", "com.valretix.platform.interstitial.AdMobInterstitial");
        interstitialClassNames.put("Applovin", "com.valretix.platform.interstitial.ApplovinInterstitial");
        interstitialClassNames.put("Chartboost", "com.valretix.platform.interstitial.ChartBoostInterstitial");
        interstitialClassNames.put("Facebook", "com.valretix.platform.interstitial.FacebookInterstitial");
        interstitialClassNames.put("Supersonic", "com.valretix.platform.interstitial.IronSourceInterstitial");
        interstitialClassNames.put("Aliyun", "com.valretix.platform.interstitial.AliyunInterstitial");
        interstitialClassNames.put("Duoku", "com.valretix.platform.interstitial.DuokuInterstitial");
        interstitialClassNames.put("LenovoAd", "com.valretix.platform.interstitial.LenovoInterstitial");
        interstitialClassNames.put("Meizu", "com.valretix.platform.interstitial.ShenQiInterstitial");
        interstitialClassNames.put("Oppo", "com.valretix.platform.interstitial.OppoInterstitial");
        interstitialClassNames.put("Vivo", "com.valretix.platform.interstitial.VivoInterstitial");
        interstitialClassNames.put("Xiaomi", "com.valretix.platform.interstitial.MiInterstitial");

        // Valretix and Valretix_YS list their own adapter classes as required, so they count as
        // available whenever their adapter is bundled.
        requiredClasses.put("Valretix", new String[]{"com.valretix.platform.interstitial.ValretixInterstitial"});
        requiredClasses.put("Valretix_YS", new String[]{"com.valretix.platform.interstitialnative.Valretix_YSInterstitial"});
        requiredClasses.put("GDT", new String[]{"com.qq.e.ads.interstitial.InterstitialAD"});
        requiredClasses.put("GDT_YS", new String[]{"com.qq.e.ads.nativ.NativeAD"});
        // The "$" form is the binary name of a nested type, which ClassLoader.loadClass needs. All
        // three Toutiao variants also require TTAdManager.
        requiredClasses.put("Toutiao", new String[]{
                "com.bytedance.sdk.openadsdk.TTAdManager",
                "com.bytedance.sdk.openadsdk.TTInteractionAd",
                "com.bytedance.sdk.openadsdk.TTAdNative$InteractionAdListener"});
        requiredClasses.put("Toutiao_YS", new String[]{
                "com.bytedance.sdk.openadsdk.TTAdManager",
                "com.bytedance.sdk.openadsdk.TTAdNative",
                "com.bytedance.sdk.openadsdk.TTNativeAd"});
        requiredClasses.put("Toutiao-CY", new String[]{
                "com.bytedance.sdk.openadsdk.TTAdManager",
                "com.bytedance.sdk.openadsdk.TTAdNative",
                "com.bytedance.sdk.openadsdk.TTFullScreenVideoAd"});
        requiredClasses.put("Uniplay", new String[]{"com.uniplay.adsdk.InterstitialAd"});
        requiredClasses.put("Mobvista", new String[]{"com.mintegral.msdk.MIntegralSDK"});
        requiredClasses.put("Mobvista-CY", new String[]{"com.mintegral.msdk.MIntegralSDK"});
        requiredClasses.put("Aliyun-common", new String[]{
                "cn.sirius.nga.NGASDK",
                "cn.sirius.nga.properties.NGAInsertController"});
        requiredClasses.put("Inmobi", new String[]{
                "com.inmobi.sdk.InMobiSdk",
                "com.inmobi.ads.InMobiInterstitial"});
        requiredClasses.put("Adview", new String[]{"com.kuaiyou.loader.AdViewInstlManager"});
        // AdMob-Domestic and AdMob check the same SDK class, so only the adapter class can make
        // one pass while the other fails.
        requiredClasses.put("AdMob-Domestic", new String[]{"com.google.android.gms.ads.InterstitialAd"});
        requiredClasses.put("Oneway", new String[]{"mobi.oneway.sdk.OnewaySdk"});
        requiredClasses.put("Baidu", new String[]{"com.baidu.mobads.InterstitialAd"});
        requiredClasses.put("AdMob", new String[]{"com.google.android.gms.ads.InterstitialAd"});
        requiredClasses.put("Applovin", new String[]{"com.applovin.sdk.AppLovinSdk"});
        requiredClasses.put("Chartboost", new String[]{"com.chartboost.sdk.Chartboost"});
        requiredClasses.put("Facebook", new String[]{"com.facebook.ads.InterstitialAd"});
        requiredClasses.put("Supersonic", new String[]{"com.ironsource.mediationsdk.IronSource"});
        requiredClasses.put("Aliyun", new String[]{"cn.sirius.nga.properties.NGAInsertController"});
        requiredClasses.put("Duoku", new String[]{"com.duoku.alone.ssp.DuoKuAdSDK"});
        requiredClasses.put("LenovoAd", new String[]{"com.lestore.ad.sdk.Interstitial"});
        requiredClasses.put("Meizu", new String[]{"com.shenqi.sqsdk.SQInterstitial"});
        requiredClasses.put("Oppo", new String[]{"com.oppo.mobad.api.ad.InterstitialAd"});
        requiredClasses.put("Vivo", new String[]{"com.vivo.mobilead.manager.VivoAdManager"});
        requiredClasses.put("Xiaomi", new String[]{"com.miui.zeus.mimo.sdk.ad.IAdWorker"});

        classLoader = getClass().getClassLoader();
        StringBuilder builder = new StringBuilder();
        // HashMap iteration order is unspecified, so names in platformList do not follow the order
        // of the put calls above.
        Iterator<Map.Entry<String, String>> iterator = interstitialClassNames.entrySet().iterator();
        boolean isAddAdMob = false;
        while (iterator.hasNext()) {
            String platformName = iterator.next().getKey();
            if (!isPlatformAvailable(platformName)) {
                iterator.remove();
                requiredClasses.remove(platformName);
            } else {
                // AdMob-Domestic is reported under the name "AdMob". For example, if only GDT and
                // AdMob-Domestic load, the builder holds "GDT,AdMob," or "AdMob,GDT,".
                if ("AdMob-Domestic".equals(platformName)) {
                    builder.append("AdMob").append(",");
                    isAddAdMob = true;
                } else {
                    builder.append(platformName).append(",");
                }
            }
        }
        // The domestic adapter class and its required classes replace whatever "AdMob" held, so
        // createPlatform for "AdMob" then builds AdMobDomesticInterstitial. The guard keeps null
        // from being stored when the domestic entry was pruned.
        if (isAddAdMob) {
            interstitialClassNames.put("AdMob", interstitialClassNames.get("AdMob-Domestic"));
            requiredClasses.put("AdMob", requiredClasses.get("AdMob-Domestic"));
        }
        // The domestic key is always removed, whether it was available or not, so it can never be
        // created under its own name.
        interstitialClassNames.remove("AdMob-Domestic");
        requiredClasses.remove("AdMob-Domestic");
        // Cuts the trailing comma with substring. If nothing loaded, the builder is empty and
        // platformList is an empty string.
        int endIndex = builder.length();
        if (endIndex > 0) {
            endIndex--;
        }
        this.platformList = builder.substring(0, endIndex);
    }

    /**
     * Returns true only when the adapter class and every required class load. loadClass throws
     * rather than returning null. The Throwable catch turns missing classes and linkage errors
     * into false. A network with no requiredClasses entry is unavailable.
     */
    private boolean isPlatformAvailable(String platformName) {
        if (interstitialClassNames.containsKey(platformName)) {
            try {
                Class baseClass = classLoader.loadClass(interstitialClassNames.get(platformName));
                if (baseClass != null && requiredClasses.containsKey(platformName)) {
                    String[] subClassNames = requiredClasses.get(platformName);
                    for (String name : subClassNames) {
                        Class clazz = classLoader.loadClass(name);
                        if (clazz == null) {
                            return false;
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (Throwable throwable) {
            }
        }
        return false;
    }

    /**
     * 获取负责创建平台实例的方法
     *
     * @param platformKey :unique,for example GDT-1
     * @param appId       : 每个平台分配的appid
     * @param slotId      : 每个平台分配的slotid
     */
    public BasePlatform createPlatform(String platformKey, String appId, String slotId, String instanceResolve) {
        BasePlatform basePlatform = null;
        if (!TextUtils.isEmpty(platformKey)) {
            // The key carries a network name plus a level, for example "GDT-1". The level becomes
            // the int priority argument of the adapter constructor.
            PlatformGroupName groupName = new PlatformGroupName(platformKey);
            String platformName = groupName.getPlatformName();
            int priority = groupName.getLevel();
            String uniqueId = Utils.generateUniquePlatformKey(platformKey, instanceResolve);
            // The check uses the full platformKey, but a match caches under the parsed network
            // name, so all instanceResolve values share one adapter.
            if (singleInstanceNames.contains(platformKey)) {
                AdLogger.d(tag, "该平台不能创建多实例：" + platformKey);
                uniqueId = platformName;
            }
            // appId and slotId are not part of the key, so a cache hit returns the existing
            // adapter even if they differ.
            if (platforms.containsKey(uniqueId)) {
                return platforms.get(uniqueId);
            }

            if (interstitialClassNames.containsKey(platformName)) {
                String clsName = interstitialClassNames.get(platformName);
                try {
                    Class cls = classLoader.loadClass(clsName);
                    if (cls != null) {
                        // Adapters must declare a constructor taking appId, slotId,
                        // instanceResolve and an int priority. The listed reflection failures are
                        // swallowed and null is returned. Nothing is cached on failure, so the
                        // next call tries again.
                        Constructor constructor = cls.getDeclaredConstructor(String.class, String.class, String.class, int.class);
                        basePlatform = (BasePlatform) constructor.newInstance(appId, slotId, instanceResolve, priority);
                        platforms.put(uniqueId, basePlatform);
                    }
                } catch (ClassNotFoundException e) {
                } catch (NoSuchMethodException e) {
                } catch (IllegalAccessException e) {
                } catch (InstantiationException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }
        return basePlatform;
    }

    /**
     * Lookup only: it never creates an adapter and returns null for an empty key or a cache miss.
     * For single-instance keys, it looks up the raw platformKey rather than a parsed name.
     */
    public BasePlatform getPlatform(String platformKey, String instanceResolve) {
        if (!TextUtils.isEmpty(platformKey)) {
            String uniqueId = Utils.generateUniquePlatformKey(platformKey, instanceResolve);
            if (singleInstanceNames.contains(platformKey)) {
                uniqueId = platformKey;
            }
            if (platforms.containsKey(uniqueId)) {
                return platforms.get(uniqueId);
            }
        }
        return null;
    }

    /**
     * 提供可用的平台列表
     */
    public String getPlatformList() {
        return this.platformList;
    }

    public void onPause() {
        // The try surrounds the whole loop, so one adapter throwing stops the call for every
        // adapter after it.
        try {
            for (BasePlatform basePlatform : platforms.values()) {
                if (basePlatform instanceof IUIDisplay) {
                    ((IUIDisplay) basePlatform).onPause();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void onResume() {
        try {
            for (BasePlatform basePlatform : platforms.values()) {
                if (basePlatform instanceof IUIDisplay) {
                    ((IUIDisplay) basePlatform).onResume();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Adapters implementing IUIDestroy are told to destroy, but they stay in platforms, so later
     * createPlatform and getPlatform calls return those same instances.
     */
    public void onDestroy() {
        try {
            for (BasePlatform basePlatform : platforms.values()) {
                if (basePlatform instanceof IUIDestroy) {
                    ((IUIDestroy) basePlatform).onDestroy();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
