package com.valretix.core;

import android.content.Context;

/**
 * Holds the application context and the app key the host app gives the SDK.
 */
public class SdkContext {
    public static Context sApplicationContext;
    public static String sAppKey;

    /**
     * Called by the host app before any ad is loaded. The application context is kept, so an
     * activity passed here is not leaked.
     */
    public static void init(Context context, String appKey) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            sApplicationContext = (appContext != null) ? appContext : context;
        }
        sAppKey = appKey;
    }
}
