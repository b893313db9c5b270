package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The global part of the aggregation config: refresh interval, allowed network type and how
 * long the config stays valid after it was accepted.
 */
public class GlobalConfig {
    private String appkey;
    private int interval;
    private int supportNetworkType;
    private long lifeCycle;
    private long timeStamp;

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        appkey = json.optString("appkey");
        interval = json.optInt("interval", 0);
        supportNetworkType = json.optInt("supportNetworkType", 1);
        lifeCycle = json.optLong("lifeCycle", 0);
        timeStamp = json.optLong("timeStamp", 0);
    }

    /**
     * Writes the fields into the given object, or a new one when it is null, and returns it.
     */
    public JSONObject encode(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("appkey", appkey);
            json.put("interval", interval);
            json.put("supportNetworkType", supportNetworkType);
            json.put("lifeCycle", lifeCycle);
            json.put("timeStamp", timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * True once the life cycle has passed since the time stamp.
     */
    public boolean isTimeout() {
        return System.currentTimeMillis() - timeStamp > lifeCycle;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getInterval() {
        return interval;
    }

    public int getSupportNetworkType() {
        return supportNetworkType;
    }

    public void setSupportNetworkType(int supportNetworkType) {
        this.supportNetworkType = supportNetworkType;
    }

    public long getLifeCycle() {
        return lifeCycle;
    }

    public void setLifeCycle(long lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
