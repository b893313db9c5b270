package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server addresses part of the aggregation config.
 */
public class ServerInfo {
    private String configUrl;
    private String reportUrl;

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        configUrl = json.optString("configUrl");
        reportUrl = json.optString("reportUrl");
    }

    public JSONObject encode(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("configUrl", configUrl);
            json.put("reportUrl", reportUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
