package com.valretix.core;

/**
 * Result of an asynchronous SDK request such as a config sync.
 */
public interface RequestCallback {
    void onComplete(Object... params);

    void onError(int code, String message);
}
