package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * The app key and secret the app holds on one third-party ad network.
 */
public class ThirdPartyAppInfo {
    private String thirdPartyName;
    private String thirdPartyAppkey;
    private String thirdPartyAppsecret;

    public void decode(JSONObject json) {
        if (json == null) {
            return;
        }
        thirdPartyName = json.optString("thirdPartyName");
        thirdPartyAppkey = json.optString("thirdPartyAppkey");
        thirdPartyAppsecret = json.optString("thirdPartyAppsecret");
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public String getThirdPartyAppkey() {
        return thirdPartyAppkey;
    }

    public String getThirdPartyAppsecret() {
        return thirdPartyAppsecret;
    }
}
