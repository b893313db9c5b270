package com.valretix.adx.config;

import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.RangeDownloadManager;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.utils.MacroReplace;
import com.valretix.banner.config.BannerConfigContainer;
import com.valretix.common.utils.AdLogger;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.RequestCallback;
import com.valretix.core.SdkContext;
import com.valretix.core.config.ConfigProcessor;
import com.valretix.core.config.InterstitialConfigManager;
import com.valretix.core.config.NativeConfigManager;
import com.valretix.core.config.SplashConfigManager;
import com.valretix.core.config.VideoConfigManager;
import com.valretix.listener.AdConfigRequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdxConfigStrategy {

    /**
     * 主要以与广告类型一一对应的key 存储不同广告类型的配置管理类
     */
    private HashMap<Object, ConfigProcessor> configProcessors;
    private static AdxConfigStrategy instance;
    private static final String EMPTY_STRING = "";

    private AdxConfigStrategy(){

        configProcessors = new HashMap<>();
    }

    /**
     * 双重检查获取单例
     * @return AdxConfigStrategy instance
     */
    public static AdxConfigStrategy getInstance() {
        if (instance == null) {
            synchronized (AdxConfigStrategy.class) {
                if (instance == null)
                    instance = new AdxConfigStrategy();
            }
        }
        return instance;
    }

    /**
     * 创建不同广告类型的配置管理类
     */
    public void createConfigManager(int adType, String blockId){
        // 若已将配置管理类与广告类型做了映射，则不再添加
        if(configProcessors.containsKey(adType) || configProcessors.containsKey(blockId))
            return;
        switch (adType){
            case 2:
                configProcessors.put(adType, new InterstitialConfigManager());
                break;
            case 1:
                configProcessors.put(adType, new VideoConfigManager());
                break;
            case 5:
                configProcessors.put(adType, new NativeConfigManager());
                break;
            case 4:
                configProcessors.put(adType, new SplashConfigManager());
                break;
            case 7:
                configProcessors.put(adType, new BannerConfigContainer());
                break;
            default:
                break;
        }
    }

    public ConfigProcessor getConfigProcessor(int adType, String blockId){
        if(!configProcessors.containsKey(adType)) {
            createConfigManager(adType, blockId);
        }
        return configProcessors.get(adType);
    }

    /**
     * 同步服务端配置文件，返回对应广告平台的配置信息
     * 针对聚合策略配置
     * @param adType 广告类型
     * @param style 请求类型
     * @param callback RequestCallback
     */
    public void syncAggregationConfig(final int adType, String style, final RequestCallback callback) {

        // 根据广告类型映射不同的配置管理类
        createConfigManager(adType, EMPTY_STRING);
        reportRequestEvent(2, adType, EMPTY_STRING);

        // 请求服务端数据
        requestMediationConfig(adType, SdkContext.sAppKey, EMPTY_STRING, style, callback);
    }

    /**
     * adBlock配置
     * @param adSourceType 广告数据来源
     * @param adType 广告类型
     * @param appKey appKey
     * @param blockId blockId
     */
    public void syncConfig(int adSourceType, int adType, String appKey,
                                  String blockId, String style, AdConfigRequestListener listener){

        createConfigManager(adType, blockId);
        reportRequestEvent(adSourceType, adType, blockId);
        requestConfig(adSourceType, adType, appKey, blockId, style, listener);
    }

    private void requestConfig(final int adSourceType, final int adType, String appKey, final String blockId,
                               final String style, final AdConfigRequestListener listener) {

        RangeDownloadManager.getInstance().getConfig(adSourceType, adType, appKey, blockId, style, new AdRequestStateListener() {
            @Override
            public void onRequestStart() {
                // 不关注这个回调
            }

            @Override
            public void onRequestSuccess(int adType, Map<String, Object> map) {

                if (map == null || map.isEmpty()) {
                    onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                    return;
                }
                try {
                    if(adSourceType == 2) {
                        // 配置请求成功时，设置广告配置信息
                        applyAggregationConfig(adType, map, new RequestCallback() {
                            @Override
                            public void onComplete(Object... obj) {
                                if (listener != null)
                                    listener.onFinished(blockId);
                            }

                            @Override
                            public void onError(int code, String reason) {
                                if (listener != null)
                                    listener.onFinished(blockId);
                            }
                        });
                    } else {
                        JSONObject json = (JSONObject) map.get("AdData");
                        if(json != null)
                            applyAdData(adType, blockId, json, listener);
                        else
                            onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                    }
                } catch (Exception e) {
                    AdLogger.e("", "Failed to setup the ads config, error msg: " + e.getMessage());
                    onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                }
            }

            @Override
            public void onRequestFailed(int adType, ValretixAdsError adsError) {
                AdLogger.i("", "onRequestFailed:adType=" + adType + "error=" + adsError);
                String localCache = getCachedConfig(adSourceType, adType, blockId);
                if(!TextUtils.isEmpty(localCache)){
                    try {
                        JSONObject json = new JSONObject(localCache);
                        if(adSourceType == 2){
                            Map<String, Object> data = RangeDownloadManager.parseMediationConfig(json);
                            applyAggregationConfig(adType, data, new RequestCallback() {
                                @Override
                                public void onComplete(Object... obj) {
                                    if (listener != null)
                                        listener.onFinished(blockId);
                                }

                                @Override
                                public void onError(int code, String reason) {
                                    if (listener != null)
                                        listener.onFinished(blockId);
                                }
                            });
                        } else {
                            applyAdData(adType, blockId, json, listener);
                        }
                    } catch (Exception e) {
                        AdLogger.e("", "Failed to setup the ads config, error msg: " + e.getMessage());
                        if (listener != null)
                            listener.onFinished(blockId);
                    }
                } else {
                    AdLogger.d("", "Failed to load ads config, local cache is empty.");
                    if (listener != null)
                        listener.onFinished(blockId);
                }
            }
        });
    }

    private void requestMediationConfig(final int adType, String appKey, final String blockId,
                                        final String style, final RequestCallback callback) {

        RangeDownloadManager.getInstance().getConfig(2, adType, appKey, blockId, style, new AdRequestStateListener() {
            @Override
            public void onRequestStart() {
                // 不关注这个回调
            }

            @Override
            public void onRequestSuccess(int adType, Map<String, Object> parsedData) {
                if (parsedData == null || parsedData.isEmpty()) {
                    onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                    return;
                }
                try {
                    // 配置请求成功时，设置广告配置信息
                    applyAggregationConfig(adType, parsedData, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    AdLogger.e("", "[type=" + adType + "] Failed to setup the ads config, error msg: " + e.toString());
                    onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                }
            }

            @Override
            public void onRequestFailed(int adType, ValretixAdsError adsError) {
                AdLogger.i("", "[type=" + adType + "] Failed to load network ads config, the error message is " + adsError);
                String localCache = getCachedConfig(2, adType, blockId);
                if(!TextUtils.isEmpty(localCache)){
                    try {
                        JSONObject json = new JSONObject(localCache);
                        Map<String, Object> data = RangeDownloadManager.parseMediationConfig(json);
                        applyAggregationConfig(adType, data, callback);
                    } catch (Exception e) {
                        AdLogger.e("", "[type=" + adType + "] Failed to setup the ads config, error msg: " + e.toString());
                        if (callback != null) {
                            callback.onError(-1, null);
                        }
                    }
                } else {
                    AdLogger.d("", "[type=" + adType + "] Failed to load ads config, local cache is empty.");
                    if (callback != null) {
                        callback.onError(-1, null);
                    }
                }

            }
        });
    }

    /**
     * 应用adx配置
     * @param adType 广告类型
     * @param data 服务端返回数据
     * @param listener AdConfigRequestListener
     */
    private void applyAdData(int adType, String blockId, JSONObject data, AdConfigRequestListener listener) {

        if (data != null) {
            AdData adData = new AdData();
            adData.decode(data);
            MacroReplace.replaceMacro(SdkContext.sApplicationContext, adData);
            ConfigProcessor configProcessor = getConfigProcessor(adType, blockId);
            if(configProcessor != null) {
                configProcessor.setAdData(adData);
            } else {
                AdLogger.e("", "dsp get configProcessor error!!!");
            }
            if (listener != null)
                listener.onFinished(blockId);
        }
    }


    /**
     *
     * @param adType 广告类型
     * @param data 服务端返回数据
     */
    private void applyAggregationConfig(int adType, Map<String, Object> data, RequestCallback callback){

        GlobalConfig globalConfig = (GlobalConfig) data.get("globalConfig");
        List appBlockInfos = (List) data.get("appBlockIdList");
        List thirdPartyAppInfos = (List) data.get("thirdPartyAppInfo");
        List thirdBlockLists = (List) data.get("thirdBlockList");
        ServerInfo serverInfo = (ServerInfo) data.get("serverInfo");

        ConfigProcessor configMgr = getConfigProcessor(adType, EMPTY_STRING);
        if (configMgr != null) {
            if (globalConfig != null && appBlockInfos != null && !appBlockInfos.isEmpty()
                    && thirdPartyAppInfos != null && !thirdPartyAppInfos.isEmpty()
                    && thirdBlockLists != null && !thirdBlockLists.isEmpty()
                    && serverInfo != null) {

                configMgr.setGlobalConfig(globalConfig);
                configMgr.setAppBlockInfos(appBlockInfos);
                configMgr.setThirdPartyAppInfos(thirdPartyAppInfos);
                configMgr.setThirdPartyBlockInfos(thirdBlockLists);
                configMgr.setServerInfo(serverInfo);

                if (callback != null) callback.onComplete();
            } else {
                AdLogger.e("", "[type=" + adType + "] The aggregation config is error.");
                if (callback != null) callback.onError(-1, null);
            }
        } else {
            AdLogger.e("", "[type=" + adType + "] The ConfigProcessor is null.");
            if (callback != null) callback.onError(-1, null);
        }
    }

    /**
     * 获取对应广告类型的缓存配置
     * @param sspType 广告SSP类型
     * @param adType 广告类型
     */
    private String getCachedConfig(int sspType, int adType, String adxBlockId) {
        String localCache = EMPTY_STRING;
        switch (adType) {
            case 2:
                localCache = sspType == 2 ? PrefUtil.getString("interstitial_data") : PrefUtil.getString("dsp_interstitial_data");
                break;
            case 5:
                localCache = sspType == 2 ? PrefUtil.getString("native_data") : PrefUtil.getString("dsp_native_data" + adxBlockId);
                break;
            case 1:
                localCache = sspType == 2 ? PrefUtil.getString("video_data") : PrefUtil.getString("dsp_video_data");
                break;
            default:
                break;
        }
        return localCache;
    }

    /**
     * ad is request, report ad request event
     */
    private void reportRequestEvent(int adSourceType, int adType, String adxBlockId){

        if(adSourceType == 2){
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(adType)
                    .setEventType("01");
            ReportHelper.getInstance().postReport(builder);
        } else {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(1)
                    .setAdType(adType)
                    .setBlockId(adxBlockId)
                    .setEventType("01");
            ReportHelper.getInstance().postReport(AdxReportHelper.addExtraInfo(adType, builder));
        }
    }
}
