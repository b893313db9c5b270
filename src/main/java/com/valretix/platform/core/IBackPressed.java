package com.valretix.platform.core;

/**
 * Implemented by platforms that want to handle the back key.
 */
public interface IBackPressed {
    /**
     * @return true when the platform consumed the back key
     */
    boolean onBackPressed();
}
