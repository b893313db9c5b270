package com.valretix.platform.core;

/**
 * Log message builders shared by the platforms.
 */
public class LogMsgConstants {

    public static String getParameterEmptyLogger(String parameterName) {
        return "The parameter " + parameterName + " is empty.";
    }
}
