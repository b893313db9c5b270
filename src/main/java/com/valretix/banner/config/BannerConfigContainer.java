/*
 * Caches the banner ad configuration parsed from the server and answers whether a block may still
 * show ads. The list-based setters and setServerInfo keep only their first non-empty input.
 * setAdData and setGlobalConfig replace the stored value on every non-null call, and
 * setGlobalConfig also persists it. The getters hand the same maps and objects to
 * BannerConfigProcessor, which builds per-platform beans from them. impressionLimitNew compares
 * counts from ShowLimitHelper against each block's configured show limit.
 */
package com.valretix.banner.config;

import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ShowLimit;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.PrefUtil;
import com.valretix.common.utils.AdLogger;
import com.valretix.core.SdkContext;
import com.valretix.core.config.ConfigProcessor;
import com.valretix.core.helper.ShowLimitHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 横幅广告的配置容器
 */
public class BannerConfigContainer extends ConfigProcessor {
    private GlobalConfig globalConfig;
    private ServerInfo serverInfo;
    private AdData adData;
    private Map<String, AppBlockInfo> appBlockInfos;
    private Map<String, ThirdPartyAppInfo> thirdPartyAppInfos;
    private Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfos;
    private static final String LOG_TAG = "ValretixAds_BannerConfigContainer";

    @Override
    public AdData getAdData() {
        return adData;
    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        return appBlockInfos;
    }

    @Override
    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    @Override
    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return thirdPartyAppInfos;
    }

    @Override
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return thirdPartyBlockInfos;
    }

    /**
     * Returns true while the block may still show an ad. A show limit of "0" means unlimited;
     * otherwise a limit of "5" with 3 impressions gives true, while 5 impressions gives false and
     * reports event 1704. An empty id, a missing ShowLimit, no block-info map, no entry for the
     * id, or a non-numeric limit (the exception is caught) all give false.
     */
    public boolean impressionLimitNew(String ourBlockId) {
        boolean impressionLimit = false;

        if (!TextUtils.isEmpty(ourBlockId)) {
            ShowLimit showLimit = ShowLimitHelper.getShowLimit(ourBlockId);
            AdLogger.d(LOG_TAG, "showLimit-->" + showLimit);
            if (showLimit != null && appBlockInfos != null && !appBlockInfos.isEmpty()) {
                AppBlockInfo appBlockInfo = appBlockInfos.get(ourBlockId);
                if (appBlockInfo != null) {
                    try {
                        AdLogger.i(LOG_TAG, "impression: " + showLimit.getImpression() + " showLimit："+appBlockInfo.getShowLimit());
                        if ("0".equals(appBlockInfo.getShowLimit())) {
                            impressionLimit = true;
                        }else {
                            if (showLimit.getImpression() < Integer.valueOf(appBlockInfo.getShowLimit())) {
                                impressionLimit = true;
                            }else {
                                ReportHelper.Builder builder = new ReportHelper.Builder()
                                        .setBlockId(ourBlockId)
                                        .setEventType("1704");
                                ReportHelper.getInstance().reportVideo(builder);
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            AdLogger.e(LOG_TAG, "blockId is null");
        }

        return impressionLimit;
    }


    @Override
    public void setAdData(AdData adData) {
        // A null argument is ignored, so the previous ad data stays in place.
        if (adData != null) {
            this.adData = adData;
        }
    }

    @Override
    public void setAppBlockInfos(List<AppBlockInfo> appBlockInfos) {
        // The list must not be null. The map is built only once, so later calls are ignored after
        // the first non-empty list. Entries without our block id are dropped, and a repeated id
        // keeps the last entry.
        if (!appBlockInfos.isEmpty() && this.appBlockInfos == null) {
            this.appBlockInfos = new HashMap<>();
            for (AppBlockInfo appBlockInfo : appBlockInfos) {
                if (!TextUtils.isEmpty(appBlockInfo.getOurBlockId())) {
                    this.appBlockInfos.put(appBlockInfo.getOurBlockId(), appBlockInfo);
                }
            }
        }
    }

    @Override
    public void setGlobalConfig(GlobalConfig globalConfig) {
        if (globalConfig != null) {
            // The app key always comes from the SDK context, replacing whatever the server sent.
            globalConfig.setAppkey(SdkContext.sAppKey);
            int supportNetwork = globalConfig.getSupportNetworkType();
            // Any network type outside 0..1 is forced to 1.
            if (supportNetwork < 0 || supportNetwork > 1) {
                globalConfig.setSupportNetworkType(1);
            }

            // Enforces a minimum life cycle of 1,800,000 (30*60*1000); smaller values, including
            // 0, are raised to it.
            if (globalConfig.getLifeCycle() < 30 * 60 * 1000) {
                globalConfig.setLifeCycle(30 * 60 * 1000);
            }
            // The load time is stamped before encoding, so the string persisted under
            // banner_global_config includes it.
            globalConfig.setTimeStamp(System.currentTimeMillis());
            PrefUtil.putString("banner_global_config", globalConfig.encode(null).toString());
            this.globalConfig = globalConfig;
        }
    }

    @Override
    public void setServerInfo(ServerInfo serverInfo) {
        if (serverInfo != null) {
            // Only the first non-null server info is kept.
            if (this.serverInfo == null) {
                this.serverInfo = serverInfo;
            }
        }
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfos) {
        // Keyed by third-party name, which is how BannerConfigProcessor looks up the app key and
        // secret; the map is built once, like the block-info map.
        if (!thirdPartyAppInfos.isEmpty() && this.thirdPartyAppInfos == null) {
            this.thirdPartyAppInfos = new HashMap<>();
            for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfos) {
                if (!TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName()))
                    this.thirdPartyAppInfos.put(thirdPartyAppInfo.getThirdPartyName(), thirdPartyAppInfo);
            }
        }
    }

    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> thirdPartyBlockInfos) {
        // Besides indexing blocks by block id (first non-empty list only), this syncs show-limit
        // records for each block and for each of its platforms.
        if (!thirdPartyBlockInfos.isEmpty() && this.thirdPartyBlockInfos == null) {
            this.thirdPartyBlockInfos = new HashMap<>();
            for (ThirdPartyBlockInfo thirdPartyBlockInfo : thirdPartyBlockInfos) {
                if (!TextUtils.isEmpty(thirdPartyBlockInfo.getBlockId())) {
                    this.thirdPartyBlockInfos.put(thirdPartyBlockInfo.getBlockId(), thirdPartyBlockInfo);
                }
                // This runs even when the block id is empty, because it sits outside the check
                // above.
                ShowLimitHelper.syncShowLimit(thirdPartyBlockInfo.getBlockId());

                List<ThirdPartyBlockInfo.PriorBlockConfig> prioritConfig = thirdPartyBlockInfo.getPrioritConfig();
                if (prioritConfig != null && !prioritConfig.isEmpty()) {
                    for (ThirdPartyBlockInfo.PriorBlockConfig priorBlockConfig : prioritConfig) {
                        if (priorBlockConfig != null) {
                            // Priority platforms use the key "banner" + name + "priorit", so a
                            // name of abc gives "bannerabcpriorit", which keeps their counts apart
                            // from normal platforms.
                            ShowLimitHelper.syncShowLimit("banner" + priorBlockConfig.getThirdPartyName() + "priorit");
                        }
                    }
                }

                List<ThirdPartyBlockInfo.BlockConfig> configs = thirdPartyBlockInfo.getConfigs();
                if (configs != null && !configs.isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig blockConfig : configs) {
                        if (blockConfig != null) {
                            // Normal platforms use "banner" + name, for example "bannerabc".
                            ShowLimitHelper.syncShowLimit("banner" + blockConfig.getThirdPartyName());
                        }
                    }
                }

            }
        }
    }
}
