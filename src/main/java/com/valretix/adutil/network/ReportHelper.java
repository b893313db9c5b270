package com.valretix.adutil.network;

import com.valretix.common.utils.AdLogger;
import com.valretix.core.SdkContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends SDK events to the SDK's server: each report is a small JSON object posted to
 * &lt;server url&gt;/report on a background thread.
 */
public class ReportHelper {

    private static final String TAG = "ValretixAds_ReportHelper";

    private static final int TIMEOUT_MS = 10000;

    /** Ad type codes set by reportVideo and reportBanner. */
    private static final int AD_TYPE_VIDEO = 1;
    private static final int AD_TYPE_BANNER = 7;

    /** The aggregation (mediation) source; the ADX source is 1. */
    private static final int SSP_TYPE_MEDIATION = 2;

    private static volatile String sServerUrl = "http://127.0.0.1:8765";

    private static ReportHelper instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ReportHelper() {
    }

    public static ReportHelper getInstance() {
        if (instance == null) {
            synchronized (ReportHelper.class) {
                if (instance == null) {
                    instance = new ReportHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Base url of the SDK's server, without a trailing path; also used for config requests.
     */
    public static void setServerUrl(String serverUrl) {
        sServerUrl = serverUrl;
    }

    public static String getServerUrl() {
        return sServerUrl;
    }

    /**
     * A video (aggregation) event: the builder's ad type is set to video.
     */
    public void reportVideo(Builder builder) {
        builder.setSspType(SSP_TYPE_MEDIATION).setAdType(AD_TYPE_VIDEO);
        postReport(builder);
    }

    /**
     * A banner (aggregation) event: the builder's ad type is set to banner.
     */
    public void reportBanner(Builder builder) {
        builder.setSspType(SSP_TYPE_MEDIATION).setAdType(AD_TYPE_BANNER);
        postReport(builder);
    }

    /**
     * Posts the report as it is built, on the report thread.
     */
    public void postReport(Builder builder) {
        if (builder == null) {
            return;
        }
        final String body = builder.build().toString();
        final String url = sServerUrl + "/report";
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(url, body);
            }
        });
    }

    private void send(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            AdLogger.d(TAG, "report " + body + " -> " + code);
        } catch (Exception e) {
            AdLogger.e(TAG, "report failed: " + body + ", " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The fields of one report; unset fields are left out of the JSON.
     */
    public static class Builder {
        private Integer sspType;
        private Integer adType;
        private String blockId;
        private String eventType;
        private String dspId;
        private String dspVersion;

        public Builder setSspType(int sspType) {
            this.sspType = sspType;
            return this;
        }

        public Builder setAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public Builder setBlockId(String blockId) {
            this.blockId = blockId;
            return this;
        }

        public Builder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setDspId(String dspId) {
            this.dspId = dspId;
            return this;
        }

        public Builder setDspVersion(String dspVersion) {
            this.dspVersion = dspVersion;
            return this;
        }

        JSONObject build() {
            JSONObject json = new JSONObject();
            try {
                json.put("appKey", SdkContext.sAppKey);
                json.put("sspType", sspType);
                json.put("adType", adType);
                json.put("blockId", blockId);
                json.put("eventType", eventType);
                json.put("dspId", dspId);
                json.put("dspVersion", dspVersion);
                json.put("timestamp", System.currentTimeMillis());
            } catch (JSONException e) {
                AdLogger.e(TAG, "build report failed: " + e.getMessage());
            }
            return json;
        }
    }
}
