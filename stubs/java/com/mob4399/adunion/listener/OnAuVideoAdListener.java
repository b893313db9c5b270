// Plain stand-in for the 4399 ad union SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package com.mob4399.adunion.listener;

public interface OnAuVideoAdListener {
    void onVideoAdLoaded();

    void onVideoAdShow();

    void onVideoAdFailed(String msg);

    void onVideoAdClicked();

    void onVideoAdClosed();

    void onVideoAdComplete();
}
