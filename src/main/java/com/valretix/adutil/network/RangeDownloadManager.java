package com.valretix.adutil.network;

import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.AdLogger;
import com.valretix.common.utils.PrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Network work of the SDK on background threads: creative downloads that resume a partial
 * file with an HTTP Range request, and config requests to the SDK's server.
 */
public class RangeDownloadManager {

    private static final String TAG = "ValretixAds_RangeDownloadManager";

    private static final int TIMEOUT_MS = 15000;
    private static final int BUFFER_SIZE = 8192;

    /** The aggregation (mediation) source; other sources carry ADX ad data. */
    private static final int SSP_TYPE_MEDIATION = 2;

    /** A download is written here until it is complete, then renamed to its file path. */
    private static final String PARTIAL_SUFFIX = ".tmp";

    private static RangeDownloadManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private RangeDownloadManager() {
    }

    public static RangeDownloadManager getInstance() {
        if (instance == null) {
            synchronized (RangeDownloadManager.class) {
                if (instance == null) {
                    instance = new RangeDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Downloads url to filePath on a background thread. The bytes go to filePath + ".tmp"; when
     * that partial file exists from an earlier attempt, only the rest is requested
     * ("Range: bytes=&lt;length&gt;-") and appended. A server that ignores the range (200) gets the
     * file written from the start. The partial file becomes filePath once complete.
     */
    public void rangeDownload(final String url, final String filePath, final DownloadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doRangeDownload(url, filePath, listener);
            }
        });
    }

    private void doRangeDownload(String url, String filePath, DownloadListener listener) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            if (listener != null) listener.onDownloadFailed("url or filePath is empty");
            return;
        }
        File file = new File(filePath);
        File partial = new File(filePath + PARTIAL_SUFFIX);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            long start = partial.exists() ? partial.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416 && start > 0) {
                // The partial file already holds every byte.
                finish(partial, file, listener);
                return;
            }
            boolean append;
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                append = true;
            } else if (code == HttpURLConnection.HTTP_OK) {
                append = false;
                start = 0;
            } else {
                if (listener != null) listener.onDownloadFailed("http code " + code);
                return;
            }
            long length = connection.getContentLength();
            long total = length >= 0 ? start + length : -1;
            AdLogger.d(TAG, "download " + url + " from " + start + " of " + total);
            if (listener != null) listener.onDownloadStarted();

            in = connection.getInputStream();
            out = new FileOutputStream(partial, append);
            byte[] buffer = new byte[BUFFER_SIZE];
            long done = start;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (listener != null && total > 0) {
                    listener.onDownloadProcess(done * 100.0 / total, done);
                }
            }
            out.close();
            out = null;
            if (total >= 0 && done < total) {
                if (listener != null) listener.onDownloadFailed("download incomplete " + done + "/" + total);
                return;
            }
            finish(partial, file, listener);
        } catch (Exception e) {
            AdLogger.e(TAG, "download failed: " + url + ", " + e.getMessage());
            if (listener != null) listener.onDownloadFailed(String.valueOf(e.getMessage()));
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void finish(File partial, File file, DownloadListener listener) {
        if (file.exists()) {
            file.delete();
        }
        if (partial.renameTo(file)) {
            if (listener != null) listener.onDownloadCompleted();
        } else if (listener != null) {
            listener.onDownloadFailed("rename failed: " + file.getPath());
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Requests the config of an ad type from the SDK's server on a background thread:
     * GET &lt;server url&gt;/config?sspType=&amp;adType=&amp;appKey=&amp;blockId=&amp;style=.
     * A JSON answer is saved as the local cache of that config and handed on: for aggregation
     * config (sspType 2) as the map of {@link #parseMediationConfig}, otherwise as the JSON
     * object under "AdData". A failed request or a non-JSON answer calls onRequestFailed.
     */
    public void getConfig(final int sspType, final int adType, final String appKey, final String blockId,
                          final String style, final AdRequestStateListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doGetConfig(sspType, adType, appKey, blockId, style, listener);
            }
        });
    }

    private void doGetConfig(int sspType, int adType, String appKey, String blockId, String style,
                             AdRequestStateListener listener) {
        if (listener != null) listener.onRequestStart();
        String body;
        try {
            String url = ReportHelper.getServerUrl() + "/config"
                    + "?sspType=" + sspType
                    + "&adType=" + adType
                    + "&appKey=" + encode(appKey)
                    + "&blockId=" + encode(blockId)
                    + "&style=" + encode(style);
            body = httpGet(url);
        } catch (Exception e) {
            AdLogger.e(TAG, "[type=" + adType + "] config request failed: " + e.getMessage());
            if (listener != null) listener.onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            AdLogger.e(TAG, "[type=" + adType + "] config is not json: " + e.getMessage());
            if (listener != null) listener.onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
            return;
        }
        String cacheKey = cacheKey(sspType, adType, blockId);
        if (cacheKey != null) {
            PrefUtil.putString(cacheKey, body);
        }
        Map<String, Object> map;
        if (sspType == SSP_TYPE_MEDIATION) {
            map = parseMediationConfig(json);
        } else {
            map = new HashMap<>();
            map.put("AdData", json);
        }
        if (listener != null) listener.onRequestSuccess(adType, map);
    }

    /**
     * The local cache key of a config; the same keys AdxConfigStrategy reads when the request
     * fails. Ad types without a cache give null.
     */
    private static String cacheKey(int sspType, int adType, String blockId) {
        boolean mediation = sspType == SSP_TYPE_MEDIATION;
        switch (adType) {
            case 2:
                return mediation ? "interstitial_data" : "dsp_interstitial_data";
            case 5:
                return mediation ? "native_data" : "dsp_native_data" + blockId;
            case 1:
                return mediation ? "video_data" : "dsp_video_data";
            default:
                return null;
        }
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * GETs the url and answers its body as UTF-8 text; an answer other than 200 throws.
     */
    public static String httpGet(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("http code " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Parses the aggregation config. Entries, each present only when its key is in the json:
     * "globalConfig" (GlobalConfig), "appBlockIdList" (List of AppBlockInfo),
     * "thirdPartyAppInfo" (List of ThirdPartyAppInfo), "thirdBlockList" (List of
     * ThirdPartyBlockInfo) and "serverInfo" (ServerInfo).
     */
    public static Map<String, Object> parseMediationConfig(JSONObject json) {
        Map<String, Object> data = new HashMap<>();
        if (json == null) {
            return data;
        }
        JSONObject globalJson = json.optJSONObject("globalConfig");
        if (globalJson != null) {
            GlobalConfig globalConfig = new GlobalConfig();
            globalConfig.decode(globalJson);
            data.put("globalConfig", globalConfig);
        }
        JSONArray array = json.optJSONArray("appBlockIdList");
        if (array != null) {
            List<AppBlockInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    AppBlockInfo info = new AppBlockInfo();
                    info.decode(item);
                    list.add(info);
                }
            }
            data.put("appBlockIdList", list);
        }
        array = json.optJSONArray("thirdPartyAppInfo");
        if (array != null) {
            List<ThirdPartyAppInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    ThirdPartyAppInfo info = new ThirdPartyAppInfo();
                    info.decode(item);
                    list.add(info);
                }
            }
            data.put("thirdPartyAppInfo", list);
        }
        array = json.optJSONArray("thirdBlockList");
        if (array != null) {
            List<ThirdPartyBlockInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    ThirdPartyBlockInfo info = new ThirdPartyBlockInfo();
                    info.decode(item);
                    list.add(info);
                }
            }
            data.put("thirdBlockList", list);
        }
        if (json.optJSONObject("serverInfo") != null) {
            data.put("serverInfo", new ServerInfo());
        }
        return data;
    }
}
