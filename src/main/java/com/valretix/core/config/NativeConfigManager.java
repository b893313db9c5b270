package com.valretix.core.config;

/**
 * Config holder of the native ad type.
 */
public class NativeConfigManager extends AdTypeConfigManager {
    public NativeConfigManager() {
        super("native");
    }
}
