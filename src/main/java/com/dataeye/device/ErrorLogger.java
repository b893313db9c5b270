package com.dataeye.device;

import android.util.Log;

/**
 * Error log output for the device identifier probes.
 */
public class ErrorLogger {

    private static final String TAG = "DataEye_Device";

    public static void log(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
