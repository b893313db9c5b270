package com.norneVio;

import java.io.Serializable;

/**
 * One ad request of the ad manager: its id, the ad type and the network's position code, with the
 * status that the agent sets while it loads and opens the ad.
 */
public class ADParam implements Serializable {

    public static final String TYPE_SPLASH = "splash";
    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_INTERSTITIAL = "plaque";
    public static final String TYPE_VIDEO = "video";

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOAD_SUCCESS = 1;
    public static final int STATUS_LOAD_FAIL = 2;
    public static final int STATUS_OPENED = 3;
    public static final int STATUS_CLOSED = 4;

    private final int id;
    private final String type;
    private final String code;
    private int status = STATUS_IDLE;
    private int clicks = 0;
    /** null until the ad was opened or failed to open. */
    private Boolean openResult = null;

    public ADParam(int id, String type, String code) {
        this.id = id;
        this.type = type;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public int getClicks() {
        return clicks;
    }

    public Boolean getOpenResult() {
        return openResult;
    }

    public void setStatusLoadSuccess() {
        status = STATUS_LOAD_SUCCESS;
    }

    public void setStatusLoadFail() {
        status = STATUS_LOAD_FAIL;
    }

    public void setStatusOpened() {
        status = STATUS_OPENED;
    }

    public void setStatusClosed() {
        status = STATUS_CLOSED;
    }

    public void openSuccess() {
        openResult = Boolean.TRUE;
    }

    public void openFail() {
        openResult = Boolean.FALSE;
    }

    public void onClicked() {
        clicks++;
    }
}
