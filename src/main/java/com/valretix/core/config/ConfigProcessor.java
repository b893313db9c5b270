package com.valretix.core.config;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;
import java.util.Map;

/**
 * Holds the config of one ad type: the aggregation config (global config, our blocks, third-party
 * apps and blocks, server info) and the ADX ad data.
 */
public abstract class ConfigProcessor {

    public abstract AdData getAdData();

    /**
     * @return our blocks keyed by block id
     */
    public abstract Map<String, AppBlockInfo> getAppBlockInfo();

    public abstract GlobalConfig getGlobalConfig();

    public abstract ServerInfo getServerInfo();

    /**
     * @return third-party apps keyed by third-party name
     */
    public abstract Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo();

    /**
     * @return third-party block infos keyed by our block id
     */
    public abstract Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos();

    public abstract void setAdData(AdData adData);

    public abstract void setAppBlockInfos(List<AppBlockInfo> appBlockInfos);

    public abstract void setGlobalConfig(GlobalConfig globalConfig);

    public abstract void setServerInfo(ServerInfo serverInfo);

    public abstract void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfos);

    public abstract void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> thirdPartyBlockInfos);
}
