/*
 * Picks one usable banner platform at random, with a chance proportional to the probability
 * configured for its id. refreshConfig fills the probabilities map from Normal-type configs, keyed
 * by the id built from the third-party app key and block id. choose looks up each usable platform
 * by getId and passes those with a positive weight to a fresh WeightedPicker, which draws one of
 * them.
 */
package com.valretix.banner.strategy;

import com.valretix.banner.bean.BannerPlatformBean;
import com.valretix.common.utils.AdLogger;
import com.valretix.platform.banner.BaseBannerPlatform;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * 平台优选策略实现类，按概率选择
 */

class NormalStrategy implements BannerChooseStrategy.Strategy {

    private static final String logTag = "ValretixAds_NormalBannerStrategy";
    /**
     * Entries are only added or overwritten by refreshConfig and never removed, so an id left out
     * of a later config keeps its old weight.
     */
    private Map<String, Double> probabilities = new HashMap<>();

    private String buildId(String callerAppKey, String callerBlockId) {
        return BaseBannerPlatform.generateId(callerAppKey, callerBlockId);
    }

    @Override
    public BaseBannerPlatform choose(Set<BaseBannerPlatform> usablePlatforms) {
        WeightedPicker<BaseBannerPlatform> weightedPicker = new WeightedPicker<>();
        for (BaseBannerPlatform platform : usablePlatforms) {
            Double probElement = probabilities.get(platform.getId());
            // A platform with no entry, or with a weight of zero or less, is skipped and logged.
            // If no platform qualifies, the picker stays empty and choose returns null.
            if (probElement != null && probElement > 0) {
                weightedPicker.add(platform, probElement);
            } else {
                // 没找到该平台或者平台对应的概率无效
                AdLogger.w(logTag, "Error prob : "
                        + platform.getId() + ", " + probElement);
            }

        }
        return weightedPicker.pick();
    }

    @Override
    public StrategyType getType() {
        return StrategyType.Normal;
    }

    @Override
    public void refreshConfig(Set<BannerPlatformBean> configs) {
        for (BannerPlatformBean bean : configs) {
            if (bean.getType() != StrategyType.Normal) {
                AdLogger.w(logTag, "Config's type is not Normal");
                continue;
            }
            String thirdAppKey = bean.getThirdAppKey();
            String thirdBlockId = bean.getThirdBlockId();
            // -1 marks an unset probability, so such a bean leaves any earlier value for that id
            // unchanged.
            if (bean.getProbability() != BannerPlatformBean.ILLEGAL_PROBABILITY) {
                probabilities.put(buildId(thirdAppKey, thirdBlockId), bean.getProbability());
            }
        }
    }


    /**
     * Builds cumulative bounds: each add stores the running total as its key, so an entry owns the
     * range from the previous key up to its own key.
     */
    public class WeightedPicker<E> {

        private final NavigableMap<Double, E> weights = new TreeMap<>();
        private double totalWeight = 0;
        private final Random random;

        private WeightedPicker() {
            this(new Random());
        }

        private WeightedPicker(Random random) {
            this.random = random;
        }

        /**
         * 从权重集合添加id和权重，基于计算的 range 返回自己的引用。
         * 如果权重小于&le;0 则会被忽略
         *
         * @param result 通过积分选择到的id
         * @param weight 该id的权重
         * @return 返回该权重选择picker
         */
        WeightedPicker<E> add(E result, double weight) {
            if (weight <= 0) return this;
            totalWeight += weight;
            weights.put(totalWeight, result);
            return this;
        }

        E pick() {
            // Example: weights 2 and 3 give keys 2.0 and 5.0. A draw of 1.4 goes through
            // higherEntry to key 2.0 and picks the first entry, while a draw of 2.0 goes to key
            // 5.0 and picks the second, so the two win 40% and 60% of draws. nextDouble stays
            // below 1, so value stays below totalWeight and higherEntry always finds a key when
            // the map is not empty.
            double value = random.nextDouble() * totalWeight;
            return weights.isEmpty() ? null : weights.higherEntry(value).getValue();
        }
    }
}
