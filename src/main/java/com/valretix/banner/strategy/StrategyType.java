package com.valretix.banner.strategy;

/**
 * Banner 平台选择策略类型
 */
public enum StrategyType {
    /**
     * 按概率选择
     */
    Normal,
    /**
     * 按优先级选择
     */
    Prior,
    /**
     * 未知策略
     */
    Error
}
