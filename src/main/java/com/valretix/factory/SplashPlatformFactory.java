/*
 * Decides at startup which splash ad adapters can run, and builds them on demand. The private
 * constructor maps each network key to an adapter class and the SDK classes it needs, then tries
 * to load all of them. It drops keys that fail and joins the remaining keys into a comma-separated
 * list. createPlatform parses a group name into a network key and a level, builds the adapter by
 * reflection and caches it under the full group name. All access goes through the one instance
 * from getInstance, so the probe runs only once.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.platform.splash.BaseSplashPlatform;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 开屏平台工厂
 * @Description: 平台工厂提供判断平台是否可用的方法
 */
public class SplashPlatformFactory {

    private static final String TAG = "ValretixAds_" + SplashPlatformFactory.class.getSimpleName();

    /**
     * Instances built by createPlatform, keyed by the unparsed group name string rather than the
     * parsed platform name; nothing in this class removes entries.
     */
    private HashMap<String, BaseSplashPlatform> platforms = new HashMap<>();
    /**
     * Assigned in the constructor before the probing loop; both isPlatformAvailable and
     * createPlatform load classes through it.
     */
    private ClassLoader classLoader;

    /**
     * 联盟名称对应的类名管理HashMap表
     */
    private HashMap<String, String> classNames = new HashMap<>();

    /**
     * 联盟名称对应的依赖类列表
     */
    private HashMap<String, String[]> requiredClasses = new HashMap<>();

    private static volatile SplashPlatformFactory instance;

    /**
     * 开屏平台列表
     */
    private final String platformList;

    /**
     * 获取单例
     */
    public static SplashPlatformFactory getInstance() {
        // Double-checked locking; the field is volatile, so a thread that skips the lock sees a
        // fully constructed factory.
        if (instance == null) {
            synchronized (SplashPlatformFactory.class) {
                if (instance == null) {
                    instance = new SplashPlatformFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 私有化构造函数，在此 （1）创建类加载器
     * （2）检查第三方联盟的管理类及其依赖类是否存在，移除不可用的平台
     */
    private SplashPlatformFactory() {
        // Each key here needs a matching requiredClasses entry, because isPlatformAvailable
        // returns false for a key with no dependency list, and the loop below would then drop it.
        classNames.put("Valretix", "com.valretix.platform.splash.ValretixSplash");
        classNames.put("Valretix_YS", "com.valretix.platform.splashnative.Valretix_YSSplash");
        classNames.put("GDT", "com.valretix.platform.splash.GDTSplash");
        classNames.put("GDT_YS", "com.valretix.platform.splashnative.GDT_YSSplash");
        classNames.put("Toutiao", "com.valretix.platform.splash.ToutiaoSplash");
        classNames.put("Adview", "com.valretix.platform.splash.AdviewSplash");
        classNames.put("Inmobi", "com.valretix.platform.splash.InmobiSplash");
        classNames.put("Baidu", "com.valretix.platform.splash.BaiduSplash");
        classNames.put("Oppo", "com.valretix.platform.splash.OppoSplash");
        classNames.put("Oppo_YS", "com.valretix.platform.splashnative.Oppo_YSSplash");
        classNames.put("Vivo", "com.valretix.platform.splash.VivoSplash");
        classNames.put("Xiaomi", "com.valretix.platform.splash.MiSplash");
        classNames.put("Duoku", "com.valretix.platform.splash.DuokuSplash");

        requiredClasses.put("Valretix", new String[]{"com.valretix.platform.splash.ValretixSplash"});
        requiredClasses.put("Valretix_YS",
                new String[]{"com.valretix.platform.splashnative.Valretix_YSSplash"});
        requiredClasses.put("GDT", new String[]{"com.qq.e.ads.splash.SplashAD"});
        requiredClasses.put("GDT_YS", new String[]{"com.qq.e.ads.nativ.NativeAD"});
        requiredClasses.put("Toutiao",
                new String[]{"com.bytedance.sdk.openadsdk.TTAdManager", "com.bytedance.sdk.openadsdk.TTSplashAd",
                        "com.bytedance.sdk.openadsdk.TTSplashAd$AdInteractionListener"});
        requiredClasses.put("Adview",
                new String[]{"com.kuaiyou.loader.AdViewSpreadManager"});
        requiredClasses.put("Inmobi",
                new String[]{"com.inmobi.sdk.InMobiSdk", "com.inmobi.ads.InMobiNative"});
        requiredClasses.put("Baidu",
                new String[]{"com.baidu.mobads.SplashAd"});
        requiredClasses.put("Oppo",
                new String[]{"com.oppo.mobad.api.ad.SplashAd"});
        requiredClasses.put("Oppo_YS",
                new String[]{"com.oppo.mobad.api.ad.NativeAd"});
        requiredClasses.put("Vivo", new String[]{"com.vivo.mobilead.splash.VivoSplashAd"});
        requiredClasses.put("Xiaomi",
                new String[]{"com.miui.zeus.mimo.sdk.MimoSdk", "com.xiaomi.ad.common.pojo.AdType",
                        "com.miui.zeus.mimo.sdk.ad.AdWorkerFactory", "com.miui.zeus.mimo.sdk.listener.MimoAdListener",
                        "com.miui.zeus.mimo.sdk.ad.IAdWorker"});
        requiredClasses.put("Duoku", new String[]{"com.duoku.alone.ssp.DuoKuAdSDK"});

        // Must be set before the loop. Otherwise isPlatformAvailable would hit a
        // NullPointerException, which its catch turns into "unavailable", and every key would be
        // dropped.
        classLoader = this.getClass().getClassLoader();

        StringBuilder builder = new StringBuilder();
        // Removing through the iterator rather than classNames.remove avoids
        // ConcurrentModificationException during the walk; HashMap order is unspecified, so the
        // list order need not match the put order above.
        Iterator<HashMap.Entry<String, String>> it = classNames.entrySet().iterator();
        while (it.hasNext()) {
            String key = it.next().getKey();
            if (!isPlatformAvailable(key)) {
                it.remove();
                // Keeps requiredClasses holding the same key set as classNames.
                requiredClasses.remove(key);
            } else {
                builder.append(key).append(",");
            }
        }
        // 去掉末尾多余的逗号
        int endIndex = builder.length() - 1;
        // Example: available keys A and B give "A,B," (length 4), so endIndex 3 trims it to "A,B";
        // with nothing available the builder is empty, endIndex is -1 and the list stays "".
        if (endIndex >= 0) {
            builder.setLength(endIndex);
        }
        platformList = builder.toString();
    }

    /**
     * True only when the adapter class and every listed dependency load; any Throwable, including
     * ClassNotFoundException or NoClassDefFoundError, counts as unavailable, and a key missing
     * from either map also gives false.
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
    public BaseSplashPlatform createPlatform(String platform, String slotId, String valretixAdType, String sourceType) {
        // A null or empty group name returns null without touching the cache.
        if (TextUtils.isEmpty(platform)) {
            return null;
        }
        // The parsed name is the key looked up in classNames; the level is passed as the adapter's
        // last constructor argument.
        PlatformGroupName groupName = new PlatformGroupName(platform);
        String platformName = groupName.getPlatformName();
        int platformLevel = groupName.getLevel();
        // The cache is checked by the full group name, so later calls ignore new slotId,
        // valretixAdType and sourceType and return the first instance.
        if (platforms.containsKey(platform)) {
            // A cache hit returns the first instance built for this exact group name; the slotId,
            // valretixAdType and sourceType of this call are not applied to it.
            return platforms.get(platform);
        }
        // Only keys that survived the constructor's probe can be built; any other name returns
        // null.
        if (classNames.containsKey(platformName)) {
            String className = classNames.get(platformName);
            try {
                Class<?> clazz = classLoader.loadClass(className);
                if (clazz == null) {
                    return null;
                }
                // The adapter must declare a constructor taking (String, String, String, int) in
                // this order; if it lacks one, NoSuchMethodException falls into the catch and the
                // method returns null.
                Constructor<?> con = clazz.getDeclaredConstructor(String.class, String.class, String.class, int.class);
                // An exception thrown inside the adapter's constructor arrives as
                // InvocationTargetException. Nothing is cached then, so a later call with the same
                // group name tries again.
                BaseSplashPlatform splashPlatform = (BaseSplashPlatform) con.newInstance(slotId, valretixAdType, sourceType, platformLevel);
                platforms.put(platform, splashPlatform);
                return splashPlatform;
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                    InstantiationException | InvocationTargetException ignored) {
            }
        }
        return null;
    }

    /**
     * Fixed in the constructor, so it lists only keys whose classes loaded at that time.
     */
    public String getPlatformList() {
        return platformList;
    }
}
