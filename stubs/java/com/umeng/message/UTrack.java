// Plain stand-in for the Umeng push SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
