// Plain stand-in for the Aliyun NGA ad SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package cn.sirius.nga.properties;

public interface NGAVideoListener {
    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);

    void onShowAd();

    void onClickAd();

    void onErrorAd(int code, String message);

    void onCompletedAd();

    void onCloseAd();
}
