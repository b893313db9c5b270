/*
 * Holds the banner refresh interval, which starts at 3000 and is never read back below 3000.
 */
package com.valretix.banner.bean;

/**
 * @Description 附加信息
 */
public class BannerExtraParams {
    private static final int DEFAULT_INTERVAL = 3000;

    /**
     * 刷新间隔
     */
    private int interval = DEFAULT_INTERVAL;

    public int getInterval() {
        // A stored 1500 reads back as 3000, and only values above 3000 come back as set; a
        // negative input was already replaced by 3000 in the setter.
        return interval > DEFAULT_INTERVAL ? interval : DEFAULT_INTERVAL;
    }

    public BannerExtraParams setInterval(int interval) {
        this.interval = interval >= 0 ? interval : DEFAULT_INTERVAL;
        return this;
    }
}
