package com.valretix.platform.interstitial;

/**
 * Base of the interstitial adapters. InterstitialPlatformFactory builds them through the
 * (String, String, String, int) constructor.
 */
public abstract class BasePlatform {
    protected String appId;
    protected String slotId;
    protected String instanceResolve;
    protected int priority;

    public BasePlatform(String appId, String slotId, String instanceResolve, int priority) {
        this.appId = appId;
        this.slotId = slotId;
        this.instanceResolve = instanceResolve;
        this.priority = priority;
    }
}
