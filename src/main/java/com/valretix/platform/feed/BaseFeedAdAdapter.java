package com.valretix.platform.feed;

/**
 * Base of the feed ad adapters. FeedPlatformFactory builds them through the
 * (String platformKey, String appId, String slotId, String provider) constructor.
 */
public abstract class BaseFeedAdAdapter {
    protected String platformKey;
    protected String appId;
    protected String slotId;
    protected String provider;

    public BaseFeedAdAdapter(String platformKey, String appId, String slotId, String provider) {
        this.platformKey = platformKey;
        this.appId = appId;
        this.slotId = slotId;
        this.provider = provider;
    }
}
