package com.valretix.factory;

/**
 * 工厂使用的平台实例标识工具
 */
public class Utils {

    /**
     * 平台实例的唯一标识：platformKey_appId_provider
     */
    public static String generateUniquePlatformId(String platformKey, String appId, String provider) {
        return platformKey + "_" + appId + "_" + provider;
    }

    /**
     * 平台实例的唯一 key：platformKey_instanceResolve
     */
    public static String generateUniquePlatformKey(String platformKey, String instanceResolve) {
        return platformKey + "_" + instanceResolve;
    }
}
