package com.valretix.core.config;

/**
 * Config holder of the video ad type.
 */
public class VideoConfigManager extends AdTypeConfigManager {
    public VideoConfigManager() {
        super("video");
    }
}
