package com.valretix.platform.splash;

/**
 * Base of the splash adapters. SplashPlatformFactory builds them through the
 * (String, String, String, int) constructor.
 */
public abstract class BaseSplashPlatform {
    protected String slotId;
    protected String valretixAdType;
    protected String sourceType;
    protected int platformLevel;

    public BaseSplashPlatform(String slotId, String valretixAdType, String sourceType, int platformLevel) {
        this.slotId = slotId;
        this.valretixAdType = valretixAdType;
        this.sourceType = sourceType;
        this.platformLevel = platformLevel;
    }
}
