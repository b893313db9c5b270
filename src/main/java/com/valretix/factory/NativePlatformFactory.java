/*
 * Registry and factory for native ad adapters across six networks. The constructor keeps only
 * networks whose adapter class and required SDK classes load, and records them in platformList.
 * createPlatform builds an adapter by reflection and caches it under
 * Utils.generateUniquePlatformKey. getPlatform only reads that cache, and onDestory empties it.
 * There are no single-instance networks here, so every distinct key gets its own adapter.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.platform.nativead.BaseNativePlatform;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NativePlatformFactory {
    /**
     * Cache of built adapters by unique key. Entries stay until onDestory clears the whole map.
     */
    private HashMap<String, BaseNativePlatform> platforms = new HashMap<>();
    private HashMap<String, String[]> requiredClasses;
    //存放平台名和类名的对应关系
    private HashMap<String, String> nativeClassNames;
    private ClassLoader classLoader;
    private final String platformList;

    private static volatile NativePlatformFactory instance;

    public static NativePlatformFactory getInstance() {
        if (instance == null) {
            synchronized (NativePlatformFactory.class) {
                if (instance == null) {
                    instance = new NativePlatformFactory();
                }
            }
        }
        return instance;
    }

    private NativePlatformFactory() {
        nativeClassNames = new HashMap<>();
        nativeClassNames.put("Valretix", "com.valretix.platform.nativead.ValretixNative");
        nativeClassNames.put("GDT", "com.valretix.platform.nativead.GDTNative");
        nativeClassNames.put("Inmobi", "com.valretix.platform.nativead.InmobiNative");
        nativeClassNames.put("Uniplay", "com.valretix.platform.nativead.UniplayNative");
        nativeClassNames.put("Oppo", "com.valretix.platform.nativead.OppoNative");
        nativeClassNames.put("Vivo", "com.valretix.platform.nativead.VivoNative");

        requiredClasses = new HashMap<>();
        // Valretix requires only its own adapter class, so it is available whenever that adapter is
        // bundled.
        requiredClasses.put("Valretix", new String[]{"com.valretix.platform.nativead.ValretixNative"});
        requiredClasses.put("GDT", new String[]{"com.qq.e.ads.nativ.NativeAD"});
        requiredClasses.put("Inmobi", new String[]{"com.inmobi.ads.InMobiNative"});
        requiredClasses.put("Uniplay", new String[]{"com.uniplay.adsdk.AdNative"});
        requiredClasses.put("Oppo", new String[]{"com.oppo.mobad.api.ad.NativeAd"});
        requiredClasses.put("Vivo", new String[]{"com.vivo.mobilead.nativead.VivoNativeAd"});

        classLoader = getClass().getClassLoader();
        StringBuilder builder = new StringBuilder();
        // Iterator removal keeps the HashMap walk valid while failed networks are pruned from both
        // maps. The order of names in platformList is unspecified.
        Iterator<Map.Entry<String, String>> iterator = nativeClassNames.entrySet().iterator();
        while (iterator.hasNext()) {
            String platformName = iterator.next().getKey();
            if (!isPlatformAvailable(platformName)) {
                iterator.remove();
                requiredClasses.remove(platformName);
            } else {
                builder.append(platformName).append(",");
            }
        }

        // Drops the trailing comma; for example, "GDT,Oppo," becomes "GDT,Oppo". If nothing
        // loaded, the list is an empty string.
        int endIndex = builder.length();
        if (endIndex > 0) {
            endIndex--;
        }
        this.platformList = builder.substring(0, endIndex);
    }

    /**
     * Returns true only when the adapter class and all required classes load. The Throwable catch
     * turns missing classes and linkage errors into false. An unregistered name also gives false.
     */
    private boolean isPlatformAvailable(String platformName) {
        if (nativeClassNames.containsKey(platformName)) {
            try {
                Class baseClass = classLoader.loadClass(nativeClassNames.get(platformName));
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
    public BaseNativePlatform createPlatform(String platformKey, String appId, String slotId, String instanceResolve) {
        BaseNativePlatform basePlatform = null;
        if (!TextUtils.isEmpty(platformKey)) {
            // The parsed network name selects the adapter class, and the level becomes the
            // constructor's int priority argument.
            PlatformGroupName groupName = new PlatformGroupName(platformKey);
            String platformName = groupName.getPlatformName();
            int priority = groupName.getLevel();
            String uniqueId = Utils.generateUniquePlatformKey(platformKey, instanceResolve);
            // appId and slotId are not part of the key, so a cache hit returns the existing
            // adapter even if they differ.
            if (platforms.containsKey(uniqueId)) {
                return platforms.get(uniqueId);
            }

            if (nativeClassNames.containsKey(platformName)) {
                String clsName = nativeClassNames.get(platformName);
                try {
                    Class cls = classLoader.loadClass(clsName);
                    if (cls != null) {
                        // Adapters must declare a constructor taking appId, slotId,
                        // instanceResolve and priority. The listed reflection failures are
                        // swallowed and null is returned. Nothing is cached on failure, so the
                        // next call tries again.
                        Constructor constructor = cls.getDeclaredConstructor(String.class, String.class, String.class, int.class);
                        basePlatform = (BaseNativePlatform) constructor.newInstance(appId, slotId, instanceResolve, priority);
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

    public BaseNativePlatform getPlatform(String platformKey, String instanceResolve) {
        // Lookup only: it returns null on an empty key or a cache miss and never builds an
        // adapter.
        if (!TextUtils.isEmpty(platformKey)) {
            String uniqueId = Utils.generateUniquePlatformKey(platformKey, instanceResolve);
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

    /**
     * 清空已创建的平台实例
     */
    public void onDestory() {
        // Only releases the references without notifying adapters. The next createPlatform with
        // the same key builds a new instance.
        platforms.clear();
    }

}
