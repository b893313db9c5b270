package com.dataeye.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Looks up system services by name.
 */
public class ServiceLocator {

    /**
     * @return the TelephonyManager registered under serviceName, or null when the name is not
     * registered or names another kind of service
     */
    public static TelephonyManager getTelephonyManager(Context context, String serviceName) {
        Object service;
        try {
            service = context.getSystemService(serviceName);
        } catch (Exception e) {
            ErrorLogger.log("getTelephonyManager " + serviceName + " : " + e.getMessage());
            return null;
        }
        if (service instanceof TelephonyManager) {
            return (TelephonyManager) service;
        }
        return null;
    }
}
