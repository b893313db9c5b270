package com.valretix.core.config;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.adutil.network.RangeDownloadManager;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adx.config.AdxConfigStrategy;
import com.valretix.common.utils.AdLogger;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.RequestCallback;
import com.valretix.core.SdkContext;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Syncs the aggregation config of an ad type from the SDK's config server and applies it to the
 * config processor of that type (the processors are the ones AdxConfigStrategy holds). The
 * request is a GET of {serverUrl}/config?sspType=2&adType=..&appKey=..&blockId=.. on a background
 * thread; the answer is a JSON object with "globalConfig", "appBlockIdList", "thirdPartyAppInfo",
 * "thirdBlockList" and "serverInfo". A good answer is kept in preferences; when the request
 * fails, the kept copy is applied instead. Callbacks arrive on the main thread.
 */
public class ConfigManager {
    private static final String LOG_TAG = "ValretixAds_ConfigManager";
    private static ConfigManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Base address of the SDK's server, without a trailing slash. The one setting is kept by
     * ReportHelper, so config requests and reports go to the same server.
     */
    public static void setServerUrl(String serverUrl) {
        if (!TextUtils.isEmpty(serverUrl)) {
            while (serverUrl.endsWith("/")) {
                serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
            }
            ReportHelper.setServerUrl(serverUrl);
        }
    }

    public static String getServerUrl() {
        return ReportHelper.getServerUrl();
    }

    /**
     * @return the processor of the ad type (7 banner, 1 video, 2 interstitial, 4 splash,
     * 5 native), or null for an unknown type
     */
    public ConfigProcessor getConfigProcessor(int adType, String blockId) {
        return AdxConfigStrategy.getInstance().getConfigProcessor(adType, blockId);
    }

    public void syncAggregationConfig(final int adType, final String blockId, final RequestCallback callback) {
        final String appKey = SdkContext.sAppKey;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = requestConfig(adType, appKey, blockId);
                } catch (Exception e) {
                    AdLogger.w(LOG_TAG, "[type=" + adType + "] Config request failed: " + e.toString());
                }

                boolean applied = false;
                if (!TextUtils.isEmpty(body)) {
                    applied = applyConfig(adType, body);
                    if (applied) {
                        PrefUtil.putString(cacheKey(adType), body);
                    }
                }
                if (!applied) {
                    String cached = PrefUtil.getString(cacheKey(adType));
                    if (!TextUtils.isEmpty(cached)) {
                        AdLogger.i(LOG_TAG, "[type=" + adType + "] Using the cached config.");
                        applied = applyConfig(adType, cached);
                    }
                }

                final boolean success = applied;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (success) {
                            callback.onComplete();
                        } else {
                            callback.onError(-1, "Failed to load the aggregation config.");
                        }
                    }
                });
            }
        }, "ValretixAds-config").start();
    }

    private String requestConfig(int adType, String appKey, String blockId) throws Exception {
        String url = getServerUrl() + "/config?sspType=2&adType=" + adType
                + "&appKey=" + URLEncoder.encode(appKey == null ? "" : appKey, "UTF-8")
                + "&blockId=" + URLEncoder.encode(blockId == null ? "" : blockId, "UTF-8");
        AdLogger.d(LOG_TAG, "request config: " + url);
        return RangeDownloadManager.httpGet(url);
    }

    /**
     * Parses the config and, when every part is present, hands it to the processor of the type.
     */
    @SuppressWarnings("unchecked")
    private boolean applyConfig(int adType, String body) {
        try {
            Map<String, Object> data = RangeDownloadManager.parseMediationConfig(new JSONObject(body));
            GlobalConfig globalConfig = (GlobalConfig) data.get("globalConfig");
            ServerInfo serverInfo = (ServerInfo) data.get("serverInfo");
            List<AppBlockInfo> appBlockInfos = (List<AppBlockInfo>) data.get("appBlockIdList");
            List<ThirdPartyAppInfo> thirdPartyAppInfos = (List<ThirdPartyAppInfo>) data.get("thirdPartyAppInfo");
            List<ThirdPartyBlockInfo> thirdBlockList = (List<ThirdPartyBlockInfo>) data.get("thirdBlockList");

            if (globalConfig == null || serverInfo == null || appBlockInfos == null || appBlockInfos.isEmpty()
                    || thirdPartyAppInfos == null || thirdPartyAppInfos.isEmpty()
                    || thirdBlockList == null || thirdBlockList.isEmpty()) {
                AdLogger.e(LOG_TAG, "[type=" + adType + "] The aggregation config is error.");
                return false;
            }

            ConfigProcessor processor = getConfigProcessor(adType, null);
            if (processor == null) {
                AdLogger.e(LOG_TAG, "[type=" + adType + "] The ConfigProcessor is null.");
                return false;
            }

            synchronized (processor) {
                processor.setGlobalConfig(globalConfig);
                processor.setAppBlockInfos(appBlockInfos);
                processor.setThirdPartyAppInfos(thirdPartyAppInfos);
                processor.setThirdPartyBlockInfos(thirdBlockList);
                processor.setServerInfo(serverInfo);
            }
            return true;
        } catch (Exception e) {
            AdLogger.e(LOG_TAG, "[type=" + adType + "] Failed to parse the config: " + e.toString());
            return false;
        }
    }

    private static String cacheKey(int adType) {
        switch (adType) {
            case 1:
                return "video_data";
            case 2:
                return "interstitial_data";
            case 4:
                return "splash_data";
            case 5:
                return "native_data";
            case 7:
                return "banner_data";
            default:
                return "config_data_" + adType;
        }
    }
}
