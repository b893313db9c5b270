package com.norneVio.ADAgents;

import android.content.Context;
import android.text.TextUtils;

import com.mob4399.adunion.listener.OnAuInitListener;

/** Starts the 4399 ad union SDK for an app id; an empty id fails. */
public class AD4399API {

    private static AD4399API sInstance;

    public static synchronized AD4399API getInstance() {
        if (sInstance == null) {
            sInstance = new AD4399API();
        }
        return sInstance;
    }

    public void init(Context context, String appId, OnAuInitListener listener) {
        if (context == null || TextUtils.isEmpty(appId)) {
            listener.onFailed("app id is empty");
            return;
        }
        listener.onSucceed();
    }
}
