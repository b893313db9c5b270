package com.valretix.platform.core;

/**
 * Implemented by platforms that release resources when the host UI is destroyed.
 */
public interface IUIDestroy {
    void onDestroy();
}
