/*
 * Picks the usable banner platform with the highest configured priority. refreshConfig stores
 * priorities from Prior-type configs, keyed by the id built from the third-party app key and block
 * id, and choose checks each usable platform against that map.
 */
package com.valretix.banner.strategy;

import com.valretix.banner.bean.BannerPlatformBean;
import com.valretix.common.utils.AdLogger;
import com.valretix.platform.banner.BaseBannerPlatform;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 平台优选策略实现类，按优先级选择
 */

class PriorStrategy implements BannerChooseStrategy.Strategy {

    private static final String logTag = "ValretixAds_PriorBannerStrategy";
    /**
     * Entries are only added or overwritten across refreshes, never removed.
     */
    private Map<String, Integer> priorities = new HashMap<>();

    private String buildId(String callerAppKey, String callerBlockId) {
        return BaseBannerPlatform.generateId(callerAppKey, callerBlockId);
    }

    @Override
    public BaseBannerPlatform choose(Set<BaseBannerPlatform> usablePlatforms) {
        BaseBannerPlatform platform = null;
        // Starting at -1 means only priorities of 0 or more can win. The strict greater-than keeps
        // the earlier platform on a tie, so ties follow the set's iteration order. Returns null
        // when no usable platform has an entry.
        int priority = -1;
        for (BaseBannerPlatform usablePlatform : usablePlatforms) {
            Integer platformPriority = priorities.get(usablePlatform.getId());
            if (platformPriority != null && platformPriority > priority) {
                priority = platformPriority;
                platform = usablePlatform;
            }
        }
        return platform;
    }

    @Override
    public StrategyType getType() {
        return StrategyType.Prior;
    }

    @Override
    public void refreshConfig(Set<BannerPlatformBean> configs) {
        for (BannerPlatformBean bean : configs) {
            if (bean.getType() != StrategyType.Prior) {
                AdLogger.w(logTag, "Config's type is not Prior");
                continue;
            }
            String thirdAppKey = bean.getThirdAppKey();
            String thirdBlockId = bean.getThirdBlockId();
            if (bean.getPriority() != BannerPlatformBean.ILLEGAL_PRIORITY) {
                priorities.put(buildId(thirdAppKey, thirdBlockId), bean.getPriority());
            }
        }
    }
}
