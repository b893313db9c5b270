/*
 * Turns the cached banner configuration into sets of BannerPlatformBean for a block and manages
 * refreshing that configuration. needRefreshConfig tells whether the container is missing or its
 * global config has timed out. refreshBannerConfig syncs it through ConfigManager, and getConfigs
 * builds Prior or Normal beans from it. The data come from the BannerConfigContainer registered
 * with ConfigManager under type 7, and problems are reported through ReportHelper event codes.
 */
package com.valretix.banner.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.banner.bean.BannerPlatformBean;
import com.valretix.banner.strategy.StrategyType;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.AdLogger;
import com.valretix.core.RequestCallback;
import com.valretix.core.SdkContext;
import com.valretix.core.config.ConfigProcessor;
import com.valretix.core.config.ConfigManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description 横幅广告的配置管理
 */
public class BannerConfigProcessor {
    private static final String LOG_TAG = "ValretixAds_BannerConfigProcessor";
    /**
     * Fetched lazily by getConfigContainer and then reused; isOverLimit reads it without that
     * lookup.
     */
    private BannerConfigContainer configContainer;

    /**
     * Never returns null: an unavailable container, or a strategy other than Prior and Normal,
     * gives an empty set.
     */
    public Set<BannerPlatformBean> getConfigs(String ourBlockId, StrategyType strategyType) {
        Set<BannerPlatformBean> configs;

        BannerConfigContainer configContainer = getConfigContainer();
        if (configContainer == null) {
            AdLogger.e(LOG_TAG, "The config processor is null");
            configs = new HashSet<>();
        } else {
            switch (strategyType) {
                case Prior:
                    configs = getPriorConfigs(ourBlockId, configContainer);
                    break;
                case Normal:
                    configs = getNormalConfigs(ourBlockId, configContainer);
                    break;
                default:
                    configs = new HashSet<>();
                    break;
            }
        }
        return configs;
    }

    /**
     * Builds one Prior bean per priority entry of the block. Each bean gets its key and secret
     * looked up by platform name, its interval from the global config and its priority from the
     * entry index. The third-party maps and global config must be present, and every platform name
     * must be in the app-info map, because these lookups are not null-checked. An index of 0 or
     * less leaves the bean's priority at -1.
     */
    private Set<BannerPlatformBean> getPriorConfigs(String ourBlockId, ConfigProcessor configContainer) {
        Map<String, ThirdPartyAppInfo> thirdPartyAppInfoMap = configContainer.getThirdPartyAppInfo();
        Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfoMap = configContainer.getThirdPartyBlockInfos();
        GlobalConfig globalConfig = configContainer.getGlobalConfig();

        Set<BannerPlatformBean> configs = new HashSet<>();

        ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfoMap.get(ourBlockId);
        if (thirdPartyBlockInfo != null) {

            List<ThirdPartyBlockInfo.PriorBlockConfig> blockConfigs = thirdPartyBlockInfo.getPrioritConfig();
            if (blockConfigs == null) {
                AdLogger.d(LOG_TAG, "getPriorConfig():blockConfigs is null");
            } else {
                AdLogger.d(LOG_TAG, "getPriorConfig() --> config is empty : " + blockConfigs.isEmpty());
                for (ThirdPartyBlockInfo.PriorBlockConfig priorBlockConfig : blockConfigs) {
                    String thirdPartyName = priorBlockConfig.getThirdPartyName();
                    String thirdPartyAppkey = thirdPartyAppInfoMap.get(thirdPartyName).getThirdPartyAppkey();
                    String thirdPartyAppsecret = thirdPartyAppInfoMap.get(thirdPartyName).getThirdPartyAppsecret();
                    String thirdPartyPid = priorBlockConfig.getThirdPartyBlockId();
                    int showNumber = priorBlockConfig.getShowNumber();
                    int priorit = priorBlockConfig.getIndex();
                    int interval = globalConfig.getInterval();

                    BannerPlatformBean bannerPlatformBean = new BannerPlatformBean()
                            .setType(StrategyType.Prior)
                            .setThirdName(thirdPartyName)
                            .setThirdAppKey(thirdPartyAppkey)
                            .setThirdAppSecret(thirdPartyAppsecret)
                            .setThirdBlockId(thirdPartyPid)
                            .setShowLimit(showNumber)
                            .setInterval(interval);
                    bannerPlatformBean.setPriority(priorit);
                    // BannerPlatformBean does not override equals, so each bean is a distinct
                    // member and the set keeps no order.
                    configs.add(bannerPlatformBean);
                }
            }
        }
        return configs;
    }

    /**
     * An empty or null block id is left off the report, as with the network event 1703.
     */
    private void reportEvent(String eventType,@Nullable String ourBlockId){
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType);
        if (!TextUtils.isEmpty(ourBlockId)) {
            builder.setBlockId(ourBlockId);
        }
        ReportHelper.getInstance().reportBanner(builder);
    }

    /**
     * Builds one Normal bean per regular entry of the block, with the same lookups and
     * preconditions as getPriorConfigs, but keeps only entries whose rate lies in (0, 1].
     */
    private Set<BannerPlatformBean> getNormalConfigs(String ourBlockId, ConfigProcessor configContainer) {
        Map<String, ThirdPartyAppInfo> thirdPartyAppInfoMap = configContainer.getThirdPartyAppInfo();
        Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfoMap = configContainer.getThirdPartyBlockInfos();
        GlobalConfig globalConfig = configContainer.getGlobalConfig();

        Set<BannerPlatformBean> configs = new HashSet<>();

        ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfoMap.get(ourBlockId);

        if (thirdPartyBlockInfo != null) {
            List<ThirdPartyBlockInfo.BlockConfig> blockConfigs = thirdPartyBlockInfo.getConfigs();
            if (blockConfigs == null) {
                AdLogger.d(LOG_TAG, "getNormalConfig():blockConfigs is null");
            } else {
                AdLogger.d(LOG_TAG, "getNormalConfig() --> config is empty : " + blockConfigs.isEmpty());
                for (ThirdPartyBlockInfo.BlockConfig blockConfig : blockConfigs) {
                    String thirdPartyName = blockConfig.getThirdPartyName();
                    String thirdPartyAppsecret = thirdPartyAppInfoMap.get(thirdPartyName).getThirdPartyAppsecret();
                    String thirdPartyAppkey = thirdPartyAppInfoMap.get(thirdPartyName).getThirdPartyAppkey();
                    String thirdPartyPid = blockConfig.getThirdBlockId();
                    double rate = blockConfig.getRate(); // 概率
                    int showNumber = blockConfig.getShowNumber();
                    int interval = globalConfig.getInterval();
                    // A rate of 0.3 is kept as probability 0.3, while 0 or 1.5 is skipped and
                    // reported as event 1705. The app-info lookups above have already run, so a
                    // missing platform name still fails for a skipped entry.
                    if (rate <= 0 || rate > 1) {
                        AdLogger.w(LOG_TAG, "Config isn't pass rate judge : [rate=" + rate + ", name=" + thirdPartyName + "]");
                        reportEvent("1705",ourBlockId);
                        continue;
                    }
                    BannerPlatformBean bannerPlatformBean = new BannerPlatformBean()
                            .setType(StrategyType.Normal)
                            .setThirdName(thirdPartyName)
                            .setThirdAppKey(thirdPartyAppkey)
                            .setThirdAppSecret(thirdPartyAppsecret)
                            .setThirdBlockId(thirdPartyPid)
                            .setShowLimit(showNumber)
                            .setInterval(interval);
                    bannerPlatformBean.setProbability(rate);
                    configs.add(bannerPlatformBean);
                }
            }
        }
        return configs;
    }


    /**
     * 获取横幅广告的配置容器，减少每次都要获取的麻烦
     */
    private BannerConfigContainer getConfigContainer() {
        // Asks ConfigManager for processor type 7 and casts it. If that throws, the field stays
        // null and the next call tries again.
        if (configContainer == null) {
            try {
                configContainer = (BannerConfigContainer) ConfigManager.getInstance().getConfigProcessor(
                        7, null);
            } catch (Exception e) {
                configContainer = null;
                e.printStackTrace();
            }
        }
        return configContainer;
    }

    public boolean isOverLimit(String ourBlockId) {
        // True when the block may not show another ad. The field must already be loaded by
        // getConfigs, needRefreshConfig or refresh code, because it is read directly.
        return !configContainer.impressionLimitNew(ourBlockId);
    }

    private boolean isNetworkAvailable() {
        boolean availablie = false;
        // A missing application context gives false without a report; a disconnected network gives
        // false and reports event 1703.
        if (SdkContext.sApplicationContext == null) {
            AdLogger.e(LOG_TAG, "SdkContext.sApplicationContext is null!!");
        } else if (!ContextUtil.isNetworkConnected(SdkContext.sApplicationContext)) {
            AdLogger.w(LOG_TAG, "Network connection failed");
            reportEvent("1703", "");
        } else {
            availablie = true;
        }
        return availablie;
    }

    public boolean needRefreshConfig() {
        boolean needRefresh;
        BannerConfigContainer originalConfig = getConfigContainer();
        // A refresh is needed when there is no container, no global config, or a timed-out global
        // config; a failed container lookup also gives true.
        if (originalConfig == null || originalConfig.getGlobalConfig() == null
                || originalConfig.getGlobalConfig().isTimeout()) {
            needRefresh = true;
        } else {
            needRefresh = false;
        }
        return needRefresh;
    }

    public void refreshBannerConfig(String sdkList, @NonNull final RefreshCallback refreshCallback) {
        // Without a network, onError gets code 0 at once and no sync is attempted.
        if (!isNetworkAvailable()) {
            refreshCallback.onError(0, "Network unavailable");
        } else {
            // Syncs processor type 7 with the given sdk list. Completion params are dropped, and
            // errors are logged before being passed on.
            ConfigManager.getInstance().syncAggregationConfig(7, sdkList, new RequestCallback() {
                @Override
                public void onComplete(Object... params) {
                    refreshCallback.onComplete();
                }

                @Override
                public void onError(int code, String message) {
                    AdLogger.w(LOG_TAG, "Failed to load banner AD configuration. [errorCode=" + code + ", errorMsg=" + message + "]");
                    refreshCallback.onError(code, message);
                }
            });
        }
    }

    /**
     * Receives the outcome of refreshBannerConfig, including the code 0 error when no network is
     * available.
     */
    public interface RefreshCallback {
        void onComplete();

        void onError(int errorCode, String message);
    }

}
