package com.sysaTia;

/** The host's side of the push agent: it receives the custom actions of an opened notification. */
public class PHManagetNative {

    private static String sCustomerAction = "";

    /** Takes the comma-separated key=value actions of a notification. */
    public static void nativeSetCustomerAction(String actions) {
        sCustomerAction = actions;
    }

    public static String getCustomerAction() {
        return sCustomerAction;
    }
}
