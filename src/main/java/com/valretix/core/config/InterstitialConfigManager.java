package com.valretix.core.config;

/**
 * Config holder of the interstitial ad type.
 */
public class InterstitialConfigManager extends AdTypeConfigManager {
    public InterstitialConfigManager() {
        super("interstitial");
    }
}
