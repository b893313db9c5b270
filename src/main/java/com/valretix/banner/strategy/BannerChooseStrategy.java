/*
 * Defines the contract every banner platform chooser follows, plus a factory that turns a
 * StrategyType into a new chooser. A caller gets a strategy from Factory.crateStrategy, passes it
 * configs through refreshConfig, and then calls choose with the platforms that are currently
 * usable. Each implementation keeps its own lookup table keyed by platform id, so choose finds
 * nothing until refreshConfig has filled that table.
 */
package com.valretix.banner.strategy;

import android.support.annotation.NonNull;

import com.valretix.banner.bean.BannerPlatformBean;
import com.valretix.common.utils.AdLogger;
import com.valretix.platform.banner.BaseBannerPlatform;

import java.util.Set;

/**
 * Banner 选择策略类
 * 定义公共接口方法，工厂静态方法
 * 接口方法: 策略类的实例
 * 工厂方法: 通过一个策略枚举， 获取策略实例
 */

public class BannerChooseStrategy {

    private static final String logTag = "ValretixAds_BannerChooseStrategy";

    public interface Strategy {

        /**
         * 将所有可用平台传入，返回选择出的平台
         *
         * @param usablePlatforms 可用平台
         * @return 选择出的平台
         */
        BaseBannerPlatform choose(Set<BaseBannerPlatform> usablePlatforms);

        /**
         * 返回策略类型
         *
         * @return 策略类型
         */
        StrategyType getType();

        /**
         * 刷新策略配置
         *
         * @param configs 配置集合
         */
        void refreshConfig(Set<BannerPlatformBean> configs);
    }


    public static class Factory {

        /**
         * 静态工厂方法（工具方法）
         *
         * @param type 策略类型
         * @return 对应策略类型的策略实例
         */
        public static Strategy crateStrategy(@NonNull StrategyType type) {
            // Each call builds a new instance, so strategies never share state. Any type other
            // than Normal or Prior, Error included, falls through to ErrorStrategy. A null type
            // throws NullPointerException at the switch.
            switch (type) {
                case Normal:
                    return new NormalStrategy();
                case Prior:
                    return new PriorStrategy();
                default:
                    return new ErrorStrategy();
            }
        }
    }


    /**
     * 错误策略
     */
    private static class ErrorStrategy implements Strategy {

        /**
         * Always returns null, so a caller that asked for an unknown type gets no platform rather
         * than an exception.
         */
        @Override
        public BaseBannerPlatform choose(Set<BaseBannerPlatform> usablePlatforms) {
            AdLogger.e(logTag, "Wrong Strategy");
            return null;
        }

        @Override
        public StrategyType getType() {
            return StrategyType.Error;
        }

        @Override
        public void refreshConfig(Set<BannerPlatformBean> configs) {
            AdLogger.e(logTag, "Wrong Strategy");
        }
    }
}
