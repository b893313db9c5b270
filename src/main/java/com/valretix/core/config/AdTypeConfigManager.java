package com.valretix.core.config;

import android.text.TextUtils;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.SdkContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Config holder of one ADX ad type (interstitial, video, native, splash). Each set replaces what
 * was held before; the global config is also saved under "TYPE_global_config".
 */
public class AdTypeConfigManager extends ConfigProcessor {
    private final String adTypeName;
    private GlobalConfig globalConfig;
    private ServerInfo serverInfo;
    private AdData adData;
    private Map<String, AppBlockInfo> appBlockInfos;
    private Map<String, ThirdPartyAppInfo> thirdPartyAppInfos;
    private Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfos;

    protected AdTypeConfigManager(String adTypeName) {
        this.adTypeName = adTypeName;
    }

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

    @Override
    public void setAdData(AdData adData) {
        if (adData != null) {
            this.adData = adData;
        }
    }

    @Override
    public void setAppBlockInfos(List<AppBlockInfo> appBlockInfos) {
        if (appBlockInfos == null) {
            return;
        }
        Map<String, AppBlockInfo> map = new HashMap<>();
        for (AppBlockInfo appBlockInfo : appBlockInfos) {
            if (!TextUtils.isEmpty(appBlockInfo.getOurBlockId())) {
                map.put(appBlockInfo.getOurBlockId(), appBlockInfo);
            }
        }
        this.appBlockInfos = map;
    }

    @Override
    public void setGlobalConfig(GlobalConfig globalConfig) {
        if (globalConfig != null) {
            globalConfig.setAppkey(SdkContext.sAppKey);
            globalConfig.setTimeStamp(System.currentTimeMillis());
            PrefUtil.putString(adTypeName + "_global_config", globalConfig.encode(null).toString());
            this.globalConfig = globalConfig;
        }
    }

    @Override
    public void setServerInfo(ServerInfo serverInfo) {
        if (serverInfo != null) {
            this.serverInfo = serverInfo;
        }
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfos) {
        if (thirdPartyAppInfos == null) {
            return;
        }
        Map<String, ThirdPartyAppInfo> map = new HashMap<>();
        for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfos) {
            if (!TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName())) {
                map.put(thirdPartyAppInfo.getThirdPartyName(), thirdPartyAppInfo);
            }
        }
        this.thirdPartyAppInfos = map;
    }

    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> thirdPartyBlockInfos) {
        if (thirdPartyBlockInfos == null) {
            return;
        }
        Map<String, ThirdPartyBlockInfo> map = new HashMap<>();
        for (ThirdPartyBlockInfo thirdPartyBlockInfo : thirdPartyBlockInfos) {
            if (!TextUtils.isEmpty(thirdPartyBlockInfo.getBlockId())) {
                map.put(thirdPartyBlockInfo.getBlockId(), thirdPartyBlockInfo);
            }
        }
        this.thirdPartyBlockInfos = map;
    }
}
