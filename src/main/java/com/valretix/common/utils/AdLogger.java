/*
 * Static logging wrapper over android.util.Log in which every level stays silent until
 * setDebug(true) is called. The flag is process-wide and shared by every caller.
 */
package com.valretix.common.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志工具类
 */
public class AdLogger {

    /**
     * Tag used by the one-argument overloads, which just pass it on to the tagged versions.
     */
    private final static String logTag = "ValretixAds_LogUtil";

    private static boolean debugEnabled = false;

    /**
     * Throwing here blocks instantiation even when the private constructor is reached through
     * reflection.
     */
    private AdLogger() {
        throw new UnsupportedOperationException("LogUtil be instantiated");
    }

    public static void setDebug(boolean isDebug) {
        debugEnabled = isDebug;
    }

    public static void d(String content) {
        d(logTag, content);
    }

    public static void d(String tag, String content) {
        if (debugEnabled) {
            Log.d(tag, content);
        }
    }

    public static void e(String content) {
        e(logTag, content);
    }

    public static void e(String tag, String content) {
        if (debugEnabled) {
            Log.e(tag, content);
        }
    }

    public static void i(String content) {
        i(logTag, content);
    }

    public static void i(String tag, String content) {
        if (debugEnabled) {
            Log.i(tag, content);
        }
    }

    public static void v(String content) {
        v(logTag, content);
    }

    public static void v(String tag, String content) {
        if (debugEnabled) {
            Log.v(tag, content);
        }
    }

    public static void w(String content) {
        w(logTag, content);
    }

    public static void w(String tag, String content) {
        if (debugEnabled) {
            Log.w(tag, content);
        }
    }

    /**
     * Not gated by the debug flag, because it only turns the trace into text, for example to pass
     * to one of the log methods.
     */
    public static String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

}
