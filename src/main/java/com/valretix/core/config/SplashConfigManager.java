package com.valretix.core.config;

/**
 * Config holder of the splash ad type.
 */
public class SplashConfigManager extends AdTypeConfigManager {
    public SplashConfigManager() {
        super("splash");
    }
}
