/*
 * Creates and caches feed ad adapters for two networks by reflection. The constructor probes each
 * network's adapter class and its SDK classes, and drops the ones that fail from both maps, so
 * createPlatform only knows networks whose classes loaded. Built adapters are cached in platforms
 * under an id from Utils.generateUniquePlatformId. getPlatform checks that cache and otherwise
 * delegates to createPlatform, and onDestroy empties it so later calls build new adapters.
 * getInstance synchronizes on InterstitialPlatformFactory.class, not on this class.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.common.utils.AdLogger;
import com.valretix.platform.feed.BaseFeedAdAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class FeedPlatformFactory {
    private static final String tag = "ValretixAds_" + FeedPlatformFactory.class.getSimpleName();
    /**
     * Cache of built adapters keyed by unique id. It is a plain HashMap with no locking around its
     * use.
     */
    private HashMap<String, BaseFeedAdAdapter> platforms = new HashMap<>();
    private HashSet<String> singleInstanceNames = new HashSet<>();
    /**
     * For each network, the SDK classes that must all load before it is offered.
     */
    private HashMap<String, String[]> requiredClasses;
    //存放平台名和类名的对应关系
    private HashMap<String, String> feedClassNames = new HashMap<>();
    private ClassLoader classLoader;
    private final String platformList;

    private static volatile FeedPlatformFactory instance;

    public static FeedPlatformFactory getInstance() {
        if (instance == null) {
            synchronized (InterstitialPlatformFactory.class) {
                if (instance == null) {
                    instance = new FeedPlatformFactory();
                }
            }
        }
        return instance;
    }

    private FeedPlatformFactory() {
        feedClassNames.put("Mobvista", "com.valretix.platform.feed.MTGFeedAdAdapter");
        feedClassNames.put("Toutiao", "com.valretix.platform.feed.TTFeedAdAdapter");

        requiredClasses = new HashMap<>();
        requiredClasses.put("Mobvista", new String[]{
                "com.mintegral.msdk.out.NativeListener",
                "com.mintegral.msdk.out.Campaign",
                "com.mintegral.msdk.nativex.view.MTGMediaView"});
        requiredClasses.put("Toutiao", new String[]{
                "com.bytedance.sdk.openadsdk.AdSlot",
                "com.bytedance.sdk.openadsdk.TTAdNative",
                "com.bytedance.sdk.openadsdk.TTFeedAd"});

        // The probe and createPlatform both load classes through the loader that loaded this
        // factory.
        classLoader = getClass().getClassLoader();
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = feedClassNames.entrySet().iterator();
        // Removing through the iterator avoids ConcurrentModificationException on the HashMap. The
        // matching requiredClasses entry is dropped too, so both maps keep the same keys.
        while (iterator.hasNext()) {
            String platformName = iterator.next().getKey();
            if (!isPlatformAvailable(platformName)) {
                iterator.remove();
                requiredClasses.remove(platformName);
            } else {
                builder.append(platformName).append(",");
            }
        }
        int endIndex = builder.length();
        if (endIndex > 0) {
            endIndex--;
        }
        this.platformList = builder.substring(0, endIndex);
    }

    /**
     * Returns true only when the adapter class and every required class load. loadClass throws
     * rather than returning null. The Throwable catch turns ClassNotFoundException and linkage
     * errors such as NoClassDefFoundError into false. A network with no requiredClasses entry
     * counts as unavailable.
     */
    private boolean isPlatformAvailable(String platformName) {
        if (feedClassNames.containsKey(platformName)) {
            try {
                Class baseClass = classLoader.loadClass(feedClassNames.get(platformName));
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
     * @param platformKey :unique
     * @param appId       : 每个平台分配的appid
     * @param slotId      : 每个平台分配的slotid
     */
    public BaseFeedAdAdapter createPlatform(String platformKey, String appId, String slotId, String provider) {
        BaseFeedAdAdapter baseFeedAdAdapter = null;
        if (!TextUtils.isEmpty(platformKey)) {
            // PlatformGroupName supplies the network name that selects the adapter class, while
            // the full platformKey is passed to the constructor.
            PlatformGroupName groupName = new PlatformGroupName(platformKey);
            String platformName = groupName.getPlatformName();
            // The id is built from platformKey, appId and provider only, so calls that differ only
            // in slotId return the same cached adapter.
            String uniqueId = Utils.generateUniquePlatformId(platformKey, appId, provider);
            if (singleInstanceNames.contains(platformKey)) {
                AdLogger.d(tag, "该平台不能创建多实例：" + platformKey);
                uniqueId = platformName;
            }
            if (platforms.containsKey(uniqueId)) {
                return platforms.get(uniqueId);
            }

            if (feedClassNames.containsKey(platformName)) {
                String clsName = feedClassNames.get(platformName);
                try {
                    Class cls = classLoader.loadClass(clsName);
                    if (cls != null) {
                        // Adapters must declare a constructor taking four Strings: platformKey,
                        // appId, slotId and provider, in that order. The listed reflection
                        // failures are swallowed and null is returned. Nothing is cached on
                        // failure, so the next call tries again.
                        Constructor constructor = cls.getDeclaredConstructor(String.class, String.class, String.class, String.class);
                        baseFeedAdAdapter = (BaseFeedAdAdapter) constructor.newInstance(platformKey, appId, slotId, provider);
                        platforms.put(uniqueId, baseFeedAdAdapter);
                    }
                } catch (ClassNotFoundException e) {
                } catch (NoSuchMethodException e) {
                } catch (IllegalAccessException e) {
                } catch (InstantiationException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }
        return baseFeedAdAdapter;
    }

    /**
     * 获取负责创建平台实例的方法
     *
     * @param platformKey :unique
     * @param appId       : 每个平台分配的appid
     * @param slotId      : 每个平台分配的slotid
     */
    public BaseFeedAdAdapter getPlatform(String platformKey, String appId, String slotId, String provider) {
        // Checks the cache first. On a miss, or when the key is empty, it hands off to
        // createPlatform, which itself returns null for an empty key.
        if (!TextUtils.isEmpty(platformKey)) {
            String uniqueId = Utils.generateUniquePlatformId(platformKey, appId, provider);
            if (singleInstanceNames.contains(platformKey)) {
                uniqueId = platformKey;
            }
            if (platforms.containsKey(uniqueId)) {
                return platforms.get(uniqueId);
            }
        }
        return createPlatform(platformKey, appId, slotId, provider);
    }

    /**
     * 提供可用的平台列表
     */
    public String getPlatformList() {
        return this.platformList;
    }

    public void onDestroy() {
        // Only drops the references; the adapters receive no call here.
        platforms.clear();
    }

}
