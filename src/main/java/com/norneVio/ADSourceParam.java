package com.norneVio;

/** The ad network account an agent is given: its app id. */
public class ADSourceParam {

    private final String appId;

    public ADSourceParam(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
