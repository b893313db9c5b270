/*
 * Describes one third-party banner source picked for a block: its strategy type, credentials,
 * third-party block id, show limit, interval, and either a priority or a probability. Most setters
 * return this so the config processor can chain them. The priority and probability setters return
 * void and store only positive values, so a bean keeps the -1 sentinels unless a positive value is
 * given.
 */
package com.valretix.banner.bean;

import com.valretix.banner.strategy.StrategyType;

/**
 * @Description 横幅第三方平台bean
 */
public class BannerPlatformBean {

    /**
     * 优先级非法常量
     */
    public static final int ILLEGAL_PRIORITY = -1;
    /**
     * 概率非法常量
     */
    public static final double ILLEGAL_PROBABILITY = -1;
    /**
     * 0表示无限制
     */
    public static final int SHOW_NO_LIMIT = 0;

    /**
     * 策略类型
     * @see StrategyType
     */
    private StrategyType type;
    /**
     * 第三方平台名
     */
    private String thirdName;

    /**
     * 第三方 appkey
     */
    private String thirdAppKey;

    /**
     * 第三方 appsecret
     */
    private String thirdAppSecret;

    /**
     * 第三方广告位 id
     */
    private String thirdBlockId;

    /**
     * 最大展示值
     */
    private int showLimit;

    /**
     * 刷新间隔时间
     */
    private int interval;

    /**
     * 优先级。
     */
    private int priority = ILLEGAL_PRIORITY;

    /**
     * 概率
     */
    private double probability = ILLEGAL_PROBABILITY;

    public StrategyType getType() {
        return type;
    }

    public BannerPlatformBean setType(StrategyType type) {
        this.type = type;
        return this;
    }

    public String getThirdName() {
        return thirdName;
    }

    public BannerPlatformBean setThirdName(String thirdName) {
        this.thirdName = thirdName;
        return this;
    }

    public String getThirdAppKey() {
        return thirdAppKey;
    }

    public BannerPlatformBean setThirdAppKey(String thirdAppKey) {
        this.thirdAppKey = thirdAppKey;
        return this;
    }

    public String getThirdAppSecret() {
        return thirdAppSecret;
    }

    public BannerPlatformBean setThirdAppSecret(String thirdAppSecret) {
        this.thirdAppSecret = thirdAppSecret;
        return this;
    }

    public String getThirdBlockId() {
        return thirdBlockId;
    }

    public BannerPlatformBean setThirdBlockId(String thirdBlockId) {
        this.thirdBlockId = thirdBlockId;
        return this;
    }

    public int getShowLimit() {
        return showLimit;
    }

    public BannerPlatformBean setShowLimit(int showLimit) {
        this.showLimit = showLimit;
        return this;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * The config processor fills this from the global config interval, not from BannerExtraParams.
     */
    public BannerPlatformBean setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Zero or negative values are ignored, so a priority of 0 from the config leaves the field at
     * ILLEGAL_PRIORITY (-1) rather than 0.
     */
    public void setPriority(int priority) {
        if (priority > 0){
            this.priority = priority;
        }
    }

    public double getProbability() {
        return probability;
    }

    /**
     * Same rule as priority: 0.3 is stored, while 0 leaves ILLEGAL_PROBABILITY (-1) in place.
     */
    public void setProbability(double probability) {
        if (probability > 0){
            this.probability = probability;
        }
    }
}
