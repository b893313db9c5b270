package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * One of the app's own ad blocks in the aggregation config, with its daily show limit
 * ("0" means no limit).
 */
public class AppBlockInfo {
    private String ourBlockId;
    private String showLimit;

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        ourBlockId = json.optString("ourBlockId");
        showLimit = json.optString("showLimit", "0");
    }

    public String getOurBlockId() {
        return ourBlockId;
    }

    public String getShowLimit() {
        return showLimit;
    }
}
