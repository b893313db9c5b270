package com.valretix.adutil.utils;

import android.content.Context;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AdData.AdInfo;
import com.valretix.common.utils.AdLogger;
import com.valretix.core.SdkContext;

import java.lang.reflect.Field;
import java.util.List;
import java.util.ListIterator;

/**
 * Replaces the macros in the urls of ADX ads:
 * __TS__ the current time in milliseconds, __PKG__ the app's package name,
 * __APPKEY__ the SDK app key.
 */
public class MacroReplace {

    private static final String TAG = "ValretixAds_MacroReplace";

    private static final String MACRO_TS = "__TS__";
    private static final String MACRO_PKG = "__PKG__";
    private static final String MACRO_APPKEY = "__APPKEY__";

    /**
     * Replaces the macros in every text (and list of texts) of each ad's basic and extra info.
     * AdData has no setters, so the fields are written through reflection.
     */
    public static void replaceMacro(Context context, AdData adData) {
        if (adData == null || adData.getAdInfos() == null) {
            return;
        }
        String ts = String.valueOf(System.currentTimeMillis());
        String pkg = context != null ? context.getPackageName() : "";
        String appKey = SdkContext.sAppKey != null ? SdkContext.sAppKey : "";
        for (AdInfo info : adData.getAdInfos()) {
            replaceFields(info.getBasicInfo(), ts, pkg, appKey);
            replaceFields(info.getExtraInfo(), ts, pkg, appKey);
        }
    }

    @SuppressWarnings("unchecked")
    private static void replaceFields(Object target, String ts, String pkg, String appKey) {
        if (target == null) {
            return;
        }
        for (Field field : target.getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                Object value = field.get(target);
                if (value instanceof String) {
                    field.set(target, replace((String) value, ts, pkg, appKey));
                } else if (value instanceof List) {
                    ListIterator<Object> it = ((List<Object>) value).listIterator();
                    while (it.hasNext()) {
                        Object item = it.next();
                        if (item instanceof String) {
                            it.set(replace((String) item, ts, pkg, appKey));
                        }
                    }
                }
            } catch (Exception e) {
                AdLogger.e(TAG, "replace macro failed: " + e.getMessage());
            }
        }
    }

    private static String replace(String text, String ts, String pkg, String appKey) {
        return text.replace(MACRO_TS, ts).replace(MACRO_PKG, pkg).replace(MACRO_APPKEY, appKey);
    }
}
