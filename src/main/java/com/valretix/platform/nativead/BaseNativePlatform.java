package com.valretix.platform.nativead;

/**
 * Base of the native adapters. NativePlatformFactory builds them through the
 * (String, String, String, int) constructor.
 */
public abstract class BaseNativePlatform {
    protected String appId;
    protected String slotId;
    protected String instanceResolve;
    protected int priority;

    public BaseNativePlatform(String appId, String slotId, String instanceResolve, int priority) {
        this.appId = appId;
        this.slotId = slotId;
        this.instanceResolve = instanceResolve;
        this.priority = priority;
    }
}
