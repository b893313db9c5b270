package com.valretix.core.config;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adx.config.AdxConfigStrategy;
import com.valretix.core.RequestCallback;

/**
 * The config processors of the ad types (the ones AdxConfigStrategy holds), the SDK server's
 * address, and the aggregation config sync of the banner path.
 */
public class ConfigManager {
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

    /**
     * @return the processor of the ad type (7 banner, 1 video, 2 interstitial, 4 splash,
     * 5 native), or null for an unknown type
     */
    public ConfigProcessor getConfigProcessor(int adType, String blockId) {
        return AdxConfigStrategy.getInstance().getConfigProcessor(adType, blockId);
    }

    /**
     * Hands on to {@link AdxConfigStrategy#syncAggregationConfig} (style: the SDK list); the
     * callback arrives on the main thread, where the banner path loads its platforms.
     */
    public void syncAggregationConfig(int adType, String style, final RequestCallback callback) {
        AdxConfigStrategy.getInstance().syncAggregationConfig(adType, style, new RequestCallback() {
            @Override
            public void onComplete(final Object... params) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(params);
                    }
                });
            }

            @Override
            public void onError(final int code, final String reason) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(code, reason);
                    }
                });
            }
        });
    }
}
