package com.valretix.platform.core;

/**
 * Implemented by platforms that follow the host UI's pause and resume.
 */
public interface IUIDisplay {
    void onPause();

    void onResume();
}
