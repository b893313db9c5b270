package com.valretix;

/**
 * SDK error: a code and a message.
 */
public final class ValretixAdsError {

    public static final ValretixAdsError INVALID_ARGUMENT = new ValretixAdsError(1000, "Invalid argument.");
    public static final ValretixAdsError SHOW_ERROR = new ValretixAdsError(1002, "Ad show failed.");
    public static final ValretixAdsError INTERNAL_ERROR = new ValretixAdsError(2001, "Internal error.");
    public static final ValretixAdsError CONFIG_ERROR = new ValretixAdsError(4002, "Config error.");
    public static final ValretixAdsError CONFIG_DATA_ERROR = new ValretixAdsError(500101, "Data error from server.");

    private final int errorCode;
    private final String errorMessage;

    private ValretixAdsError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "[code=" + errorCode + ", msg=" + errorMessage + "]";
    }
}
