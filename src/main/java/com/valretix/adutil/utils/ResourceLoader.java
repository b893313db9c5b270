package com.valretix.adutil.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.valretix.common.utils.AdLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceLoader {

    private static final String TAG = "ValretixAds_ResourceLoader";

    private static ResourceLoader instance;
    private static StringBuilder keyMaterial = new StringBuilder();

    static {
        keyMaterial.append("DES_KEY_PLACEHOLDER");
    }

    private Context context;
    private HashMap<String, String> configs = new HashMap<String, String>();
    private ConcurrentHashMap<String, String> fileCache = new ConcurrentHashMap<String, String>();

    private static final byte[] LOCK = new byte[0];

    private ResourceLoader(Context context) {
        this.context = context;
        loadConfig();
    }

    private void loadConfig() {
        String content = "";
        AssetManager am = context.getAssets();
        try {
            // 仅用于检查文件是否存在
            am.open("ids_config.txt");
            content = readFile("ids_config.txt");
        } catch (IOException e) {
            AdLogger.d(TAG, "Failed to find the inner channel config file.");
            AdLogger.w(TAG, "load skynet_config");
            content = readFile("skynet_config.txt");
        }

        if (!content.equals("")) {
            // 先按加密的 JSON 数组格式解析，失败则按明文 JSON 解析
            try {
                JSONArray ja = new JSONArray(content);

                StringBuilder sb = new StringBuilder();
                for (int i = 0, length = ja.length(); i < length; i++) {
                    String elem = ja.getString(i);
                    sb.append(Des.decode(keyMaterial.toString(), elem));
                }
                JSONObject json = new JSONObject(URLDecoder.decode(sb.toString(), "UTF-8"));
                Iterator<?> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    String val = json.getString(key);
                    configs.put(key, val);
                }
            } catch (Exception e) {
                try {
                    JSONObject json = new JSONObject(content);
                    Iterator<?> it = json.keys();
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        String val = json.getString(key);
                        configs.put(key, val);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    AdLogger.w(TAG, "Failed to parse the inner channel config file.");
                }
            }
        }
    }

    public String getConfig(String key) {
        String ret = configs.get(key);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public static ResourceLoader getDefault(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ResourceLoader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    synchronized public String readFile(String filePath) {
        String content = "";
        if (!TextUtils.isEmpty(filePath)) {
            content = fileCache.get(filePath);
            if (content == null) {
                InputStream is = null;
                ByteArrayOutputStream baos = null;
                try {
                    is = context.getAssets().open(filePath);
                    byte buf[] = new byte[1024];
                    int len = is.read(buf);
                    baos = new ByteArrayOutputStream(1024);
                    if (len > 0) {
                        do {
                            baos.write(buf, 0, len);
                            len = is.read(buf);
                        } while (len > 0);
                    }
                    content = baos.toString();
                    fileCache.put(filePath, content);
                } catch (IOException e1) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e1_1) {}
                    }
                    if (baos != null) {
                        try {
                            baos.close();
                        } catch (IOException e1_1) {}
                    }
                    fileCache.put(filePath, "");
                    return "";
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e1) {}
                    }
                    if (baos != null) {
                        try {
                            baos.close();
                        } catch (IOException e1) {}
                    }
                }
            }
        }
        return content;
    }
}
