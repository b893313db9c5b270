/*
 * Chooses which rewarded video ad adapters can run, builds them by reflection, and keeps them for
 * later lookup and lifecycle calls. The constructor probes each network key's adapter and SDK
 * classes, drops keys that fail, and folds three hyphenated variant keys into their main keys. It
 * then records the available names as a comma-separated list. createPlatform caches each instance
 * that passes checkEnv: names in singleInstanceNames are keyed by group name alone, all others by
 * group name plus source type. getCacheReady and getPlatform look instances up with that same key
 * rule. The last four methods forward back, pause, resume and destroy events to cached instances
 * that implement the matching interface.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.common.utils.AdLogger;
import com.valretix.platform.core.IBackPressed;
import com.valretix.platform.core.IUIDestroy;
import com.valretix.platform.core.IUIDisplay;
import com.valretix.platform.video.BaseVideoPlatform;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * 视频平台工厂
 * 当工厂被使用的时候，根据传过来的 联盟名称，在内部创建该对象（返回该联盟的管理类）
 */
public class VideoPlatformFactory {

    private static final String TAG = "ValretixAds_" + VideoPlatformFactory.class.getSimpleName();

    /**
     * 已经创建的实例
     */
    private Map<String, BaseVideoPlatform> platforms = new HashMap<>();

    /**
     * 无法创建多实例的联盟名称集合
     */
    private HashSet<String> singleInstanceNames = new HashSet<>();

    /**
     * 联盟名称对应的类名管理HashMap表
     */
    private HashMap<String, String> classNames = new HashMap<>();

    /**
     * 联盟名称对应的依赖类列表
     */
    private HashMap<String, String[]> requiredClasses = new HashMap<>();

    /**
     * Assigned in the constructor before any probe; isPlatformAvailable and createPlatform both
     * load through it.
     */
    private ClassLoader classLoader;

    private static volatile VideoPlatformFactory instance;

    /**
     * 视频平台列表
     */
    private final String platformList;

    /**
     * 获取单例
     */
    public static VideoPlatformFactory getInstance() {
        // Double-checked locking as in the splash factory, on a volatile field.
        if (instance == null) {
            synchronized (VideoPlatformFactory.class) {
                if (instance == null) {
                    instance = new VideoPlatformFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 私有化构造函数，在此 （1）创建类加载器
     * （2）检查第三方联盟的管理类及其依赖类是否存在，移除不可用的平台
     */
    private VideoPlatformFactory() {
        // Names in this set share one cached instance whatever the source type. createPlatform,
        // cachePlatform, getCacheReady and getPlatform each apply this rule against the full group
        // name string, not the parsed platform name, so these four must stay in step.
        singleInstanceNames.add("Valretix");
        singleInstanceNames.add("Valretix_YS");
        singleInstanceNames.add("Lmjoy");
        singleInstanceNames.add("Oneway");
        singleInstanceNames.add("Uniplay");
        singleInstanceNames.add("Unity");
        singleInstanceNames.add("Applovin");
        singleInstanceNames.add("Chartboost");
        singleInstanceNames.add("Supersonic");
        singleInstanceNames.add("Tapjoy");

        // Each key also needs a requiredClasses entry, or the probe drops it. Three hyphenated
        // keys are variants that the constructor later folds into a main key and then removes.
        classNames.put("Valretix",
                "com.valretix.platform.video.ValretixVideo");
        classNames.put("Valretix_YS",
                "com.valretix.platform.videonative.Valretix_YSVideo");
        classNames.put("GDT_YS",
                "com.valretix.platform.videonative.GDT_YSVideo");
        classNames.put("GDT",
                "com.valretix.platform.video.GDTVideo");
        classNames.put("AdMob-Domestic",
                "com.valretix.platform.video.AdMobDomesticVideo");
        classNames.put("Adview",
                "com.valretix.platform.video.AdviewVideo");
        classNames.put("Apponboard",
                "com.valretix.platform.video.ApponboardAd");
        classNames.put("Inmobi",
                "com.valretix.platform.video.InMobiVideo");
        classNames.put("Lmjoy",
                "com.valretix.platform.video.LmjoyVideo");
        classNames.put("Lmjoy-Aliyun-Video",
                "com.valretix.platform.video.AliyunLmjoyVideo");
        classNames.put("Mobvista",
                "com.valretix.platform.video.MobvistaVideo");
        classNames.put("Mobvista-Aliyun",
                "com.valretix.platform.video.AliyunMobvistaVideo");
        classNames.put("Oneway",
                "com.valretix.platform.video.OnewayVideo");
        classNames.put("Toutiao",
                "com.valretix.platform.video.ToutiaoVideo");
        classNames.put("Uniplay",
                "com.valretix.platform.video.UniplayVideo");
        classNames.put("Unity",
                "com.valretix.platform.video.UnityVideo");
        classNames.put("Vungle",
                "com.valretix.platform.video.VungleVideo");
        classNames.put("Baidu",
                "com.valretix.platform.video.BaiduVideo");
        classNames.put("Aliyun-common",
                "com.valretix.platform.video.CommonAliyunVideo");
        classNames.put("Adcolony",
                "com.valretix.platform.video.AdcolonyVideo");
        classNames.put("AdMob",
                "com.valretix.platform.video.AdMobVideo");
        classNames.put("Applovin",
                "com.valretix.platform.video.ApplovinVideo");
        classNames.put("Chartboost",
                "com.valretix.platform.video.ChartboostVideo");
        classNames.put("Supersonic",
                "com.valretix.platform.video.IronSourceVideo");
        classNames.put("Tapjoy",
                "com.valretix.platform.video.TapjoyVideo");
        classNames.put("Aliyun",
                "com.valretix.platform.video.AliyunVideo");
        classNames.put("Duoku",
                "com.valretix.platform.video.DuokuVideo");
        classNames.put("LenovoAd",
                "com.valretix.platform.video.LenovoAdVideo");
        classNames.put("Meizu",
                "com.valretix.platform.video.ShenQiVideo");
        classNames.put("Oppo",
                "com.valretix.platform.video.OppoVideo");
        classNames.put("Vivo",
                "com.valretix.platform.video.VivoVideoAdAdapter");
        classNames.put("Kingsoft-mi",
                "com.valretix.platform.video.MiKingsoftVideo");

        requiredClasses.put("Valretix",
                new String[]{"com.valretix.platform.video.ValretixVideo"});
        requiredClasses.put("Valretix_YS",
                new String[]{"com.valretix.platform.videonative.Valretix_YSVideo"});
        requiredClasses.put("GDT_YS",
                new String[]{"com.qq.e.ads.nativ.NativeAD"});
        requiredClasses.put("GDT",
                new String[]{"com.qq.e.ads.rewardvideo.RewardVideoAD"});
        requiredClasses.put("AdMob-Domestic",
                new String[]{"com.google.android.gms.ads.MobileAds",
                        "com.google.android.gms.ads.reward.RewardedVideoAd"});
        requiredClasses.put("Adview",
                new String[]{"com.kuaiyou.loader.AdViewVideoManager"});
        requiredClasses.put("Apponboard",
                new String[]{"com.apponboard.sdk.AppOnboard"});
        requiredClasses.put("Inmobi",
                new String[]{"com.inmobi.ads.InMobiInterstitial"});
        requiredClasses.put("Lmjoy",
                new String[]{"com.lam.video.LamVideo"});
        requiredClasses.put("Lmjoy-Aliyun-Video",
                new String[]{"com.lm.videosdkshell.VideoSdk"});
        requiredClasses.put("Mobvista",
                new String[]{"com.mintegral.msdk.MIntegralSDK"});
        requiredClasses.put("Mobvista-Aliyun",
                new String[]{"com.mobvista.msdk.out.MVRewardVideoHandler"});
        requiredClasses.put("Oneway",
                new String[]{"mobi.oneway.sdk.OnewaySdk"});
        requiredClasses.put("Toutiao",
                new String[]{"com.bytedance.sdk.openadsdk.TTAdManager", "com.bytedance.sdk.openadsdk.TTRewardVideoAd",
                        "com.bytedance.sdk.openadsdk.TTAdNative$RewardVideoAdListener",
                        "com.bytedance.sdk.openadsdk.TTRewardVideoAd$RewardAdInteractionListener"});
        requiredClasses.put("Uniplay",
                new String[]{"com.uniplay.adsdk.VideoAd"});
        requiredClasses.put("Unity",
                new String[]{"com.unity3d.ads.UnityAds"});
        requiredClasses.put("Baidu",
                new String[]{"com.baidu.mobads.rewardvideo.RewardVideoAd"});
        requiredClasses.put("Adcolony",
                new String[]{"com.adcolony.sdk.AdColony"});
        requiredClasses.put("AdMob",
                new String[]{"com.google.android.gms.ads.reward.RewardedVideoAd"});
        requiredClasses.put("Applovin",
                new String[]{"com.applovin.sdk.AppLovinAd"});
        requiredClasses.put("Chartboost",
                new String[]{"com.chartboost.sdk.Chartboost"});
        requiredClasses.put("Supersonic",
                new String[]{"com.ironsource.mediationsdk.IronSource"});
        requiredClasses.put("Tapjoy",
                new String[]{"com.tapjoy.Tapjoy"});
        requiredClasses.put("Aliyun",
                new String[]{"cn.sirius.nga.properties.NGAVideoController"});
        requiredClasses.put("Duoku",
                new String[]{"com.duoku.alone.ssp.DuoKuAdSDK"});
        requiredClasses.put("LenovoAd",
                new String[]{"com.lestore.ad.sdk.VideoAdvert"});
        requiredClasses.put("Meizu",
                new String[]{"com.shenqi.sqsdk.SQVideo"});
        requiredClasses.put("Oppo",
                new String[]{"com.oppo.mobad.api.ad.RewardVideoAd"});
        requiredClasses.put("Vivo",
                new String[]{"com.vivo.ad.video.VideoAD"});
        requiredClasses.put("Vungle",
                new String[]{"com.vungle.warren.Vungle"});
        requiredClasses.put("Aliyun-common",
                new String[]{"cn.sirius.nga.NGASDK", "cn.sirius.nga.properties.NGAVideoController"});
        requiredClasses.put("Kingsoft-mi",
                new String[]{"com.ksc.ad.sdk.ui.VideoAd"});

        // Must precede the loop below: isPlatformAvailable dereferences it, and a
        // NullPointerException there would be caught as "unavailable" for every key.
        classLoader = this.getClass().getClassLoader();

        StringBuilder builder = new StringBuilder();
        Iterator<HashMap.Entry<String, String>> it = classNames.entrySet().iterator();
        // These flags carry the variant results past the loop. The maps are rewritten only after
        // the walk ends, because adding keys mid-iteration would throw
        // ConcurrentModificationException.
        boolean isMobvistaExist = false;
        boolean isLmjoyExist = false;
        boolean isAdMobExist = false;
        while (it.hasNext()) {
            String key = it.next().getKey();
            // isPlatformAvailable reads classNames, so keys already removed earlier in this walk
            // test as unavailable.
            if (!isPlatformAvailable(key)) {
                it.remove();
                requiredClasses.remove(key);
            } else {
                // A variant is listed under its main name only when the main platform does not
                // load, so the name appears once.
                if ("AdMob-Domestic".equals(key)) {
                    // Example: if the variant loads and the main adapter does not, the main name
                    // is added here. If the main adapter also loads, it is added when the loop
                    // reaches its own key, so the name appears exactly once either way.
                    if (!isPlatformAvailable("AdMob")) builder.append("AdMob").append(",");
                    isAdMobExist = true;
                } else if ("Mobvista-Aliyun".equals(key)) {
                    if (!isPlatformAvailable("Mobvista")) builder.append("Mobvista").append(",");
                    isMobvistaExist = true;
                } else if ("Lmjoy-Aliyun-Video".equals(key)) {
                    if (!isPlatformAvailable("Lmjoy")) builder.append("Lmjoy").append(",");
                    isLmjoyExist = true;
                } else {
                    builder.append(key).append(",");
                }
            }
        }
        // 变体平台存在时以主平台名称登记
        if (isAdMobExist) {
            // When the variant loaded, its adapter class and dependencies replace the main key's
            // entries, even if the main adapter loaded too. From then on createPlatform builds the
            // variant class for the main name.
            classNames.put("AdMob",
                    classNames.get("AdMob-Domestic"));
            requiredClasses.put("AdMob",
                    requiredClasses.get("AdMob-Domestic"));
        }

        // Variant keys are removed whether or not they loaded, so createPlatform never finds them
        // under their own names; the same holds for the two pairs below.
        classNames.remove("AdMob-Domestic");
        requiredClasses.remove("AdMob-Domestic");

        if (isMobvistaExist) {
            classNames.put("Mobvista",
                    classNames.get("Mobvista-Aliyun"));
            requiredClasses.put("Mobvista",
                    requiredClasses.get("Mobvista-Aliyun"));
        }
        classNames.remove("Mobvista-Aliyun");
        requiredClasses.remove("Mobvista-Aliyun");
        if (isLmjoyExist) {
            classNames.put("Lmjoy",
                    classNames.get("Lmjoy-Aliyun-Video"));
            requiredClasses.put("Lmjoy",
                    requiredClasses.get("Lmjoy-Aliyun-Video"));
        }
        classNames.remove("Lmjoy-Aliyun-Video");
        requiredClasses.remove("Lmjoy-Aliyun-Video");

        // 去掉末尾多余的逗号
        int endIndex = builder.length() - 1;
        // Example: names X and Y give "X,Y,", trimmed to "X,Y"; with no available platform
        // endIndex is -1 and the list stays "".
        if (endIndex >= 0) {
            builder.setLength(endIndex);
        }
        platformList = builder.toString();
    }

    /**
     * Stores the instance only when its checkEnv passes, using the same key rule as
     * createPlatform. When the check fails, the caller still gets the instance, but nothing is
     * cached, so the next createPlatform call builds a new one.
     */
    private void cachePlatform(String groupName, String sourceType, BaseVideoPlatform platform) {
        if (platform.checkEnv()) {
            String key = Utils.generateUniquePlatformKey(groupName, sourceType);
            if (singleInstanceNames.contains(groupName)) {
                key = groupName;
            }
            platforms.put(key, platform);
        } else {
            platforms.remove(groupName);
            AdLogger.w(TAG, "The third-party platform " + groupName
                    + " exist, but the requirement check failed.");
        }
    }

    /**
     * True only when the adapter class and every listed dependency load; any Throwable, or a key
     * absent from either map, counts as unavailable.
     */
    private boolean isPlatformAvailable(String platformName) {
        if (classNames.containsKey(platformName)) {
            try {
                Class<?> clazz = classLoader.loadClass(classNames.get(platformName));
                if (clazz != null && requiredClasses.containsKey(platformName)) {
                    String[] depClasses = requiredClasses.get(platformName);
                    for (String depClass : depClasses) {
                        if (classLoader.loadClass(depClass) == null) {
                            return false;
                        }
                    }
                    return true;
                }
            } catch (Throwable throwable) {
                // 类不存在时视为平台不可用
            }
        }
        return false;
    }

    /**
     * 创建平台实例
     *
     * @param platform 平台组名称
     */
    public BaseVideoPlatform createPlatform(String platform, String slotId, String valretixAdType, String sourceType) {
        // A null or empty group name returns null before any cache lookup.
        if (TextUtils.isEmpty(platform)) {
            return null;
        }
        PlatformGroupName groupName = new PlatformGroupName(platform);
        String platformName = groupName.getPlatformName();
        int platformLevel = groupName.getLevel();
        // Names outside singleInstanceNames get one cached instance per source type, so one group
        // can hold several instances.
        String key = Utils.generateUniquePlatformKey(platform, sourceType);
        /*
         * 如果锁定的平台不允许创建多个平台
         */
        if (singleInstanceNames.contains(platform)) {
            AdLogger.d(TAG, "该平台不能创建多实例：" + platform);
            key = platform;
        }
        // A hit returns the stored instance unchanged; this call's slotId and valretixAdType are
        // not applied to it.
        if (platforms.containsKey(key)) {
            return platforms.get(key);
        }
        // The lookup uses the parsed platform name, so it finds only keys that survived the probe,
        // including main names now backed by a variant class.
        if (classNames.containsKey(platformName)) {
            String className = classNames.get(platformName);
            try {
                Class<?> clazz = classLoader.loadClass(className);
                if (clazz == null) {
                    return null;
                }
                // The adapter must declare a (String, String, String, int) constructor; a missing
                // one, or a failure inside it, lands in the catch and yields null with nothing
                // cached.
                Constructor<?> con = clazz.getDeclaredConstructor(String.class, String.class, String.class, int.class);
                BaseVideoPlatform videoPlatform = (BaseVideoPlatform) con.newInstance(slotId, valretixAdType, sourceType, platformLevel);
                // The instance is returned even when cachePlatform declines to store it.
                cachePlatform(platform, sourceType, videoPlatform);
                return videoPlatform;
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                    InstantiationException | InvocationTargetException ignored) {
            }
        }
        return null;
    }

    /**
     * True only when an instance is cached under the key createPlatform would use and its
     * getStatusCode() returns 2; an empty cache or an unknown key gives false.
     */
    public boolean getCacheReady(String platformID, String sourceType) {
        if (!platforms.isEmpty()) {
            String key = Utils.generateUniquePlatformKey(platformID, sourceType);
            if (singleInstanceNames.contains(platformID)) {
                key = platformID;
            }
            if (platforms.containsKey(key)) {
                return platforms.get(key).getStatusCode() == 2;
            }
        }
        return false;
    }


    /**
     * 获取已经创建的平台实例<br>
     * 单例平台不使用 sourceType
     */
    public BaseVideoPlatform getPlatform(String platformID, String sourceType) {
        if (!TextUtils.isEmpty(platformID)) {
            String key = Utils.generateUniquePlatformKey(platformID, sourceType);
            if (singleInstanceNames.contains(platformID)) {
                key = platformID;
            }

            if (platforms.containsKey(key)) {
                return platforms.get(key);
            }
        }
        return null;
    }


    /**
     * Fixed in the constructor, so it shows main names rather than variant keys.
     */
    public String getPlatformList() {
        return platformList;
    }

    /**
     * 将返回键交给 Vivo 平台处理
     */
    public boolean onBackPressed() {
        try {
            for (BaseVideoPlatform platform : platforms.values()) {
                if (platform instanceof IBackPressed && !TextUtils.isEmpty(platform.getPlatformName()) && platform.getPlatformName().startsWith("Vivo")) {
                    return ((IBackPressed) platform).onBackPressed();
                }
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
        return false;
    }

    /**
     * Entries stay cached after this call, so getPlatform still returns them. A Throwable from one
     * instance ends the loop, and the rest are not notified.
     */
    public void onDestroy() {
        try {
            for (BaseVideoPlatform platform : platforms.values()) {
                if (platform instanceof IUIDestroy) {
                    ((IUIDestroy) platform).onDestroy();
                }
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Forwards pause only to instances that implement IUIDisplay; a Throwable stops the loop for
     * the remaining instances.
     */
    public void onPause() {
        try {
            for (BaseVideoPlatform platform : platforms.values()) {
                if (platform instanceof IUIDisplay) {
                    ((IUIDisplay) platform).onPause();
                }
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Forwards resume only to instances that implement IUIDisplay; as in onPause, a Throwable
     * stops the remaining calls.
     */
    public void onResume() {
        try {
            for (BaseVideoPlatform platform : platforms.values()) {
                if (platform instanceof IUIDisplay) {
                    ((IUIDisplay) platform).onResume();
                }
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }
}
