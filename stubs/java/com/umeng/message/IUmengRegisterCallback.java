// Plain stand-in for the Umeng push SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
