package com.valretix.adutil.network;

/**
 * Callbacks of a file download.
 */
public interface DownloadListener {

    void onDownloadStarted();

    /**
     * @param percent  downloaded part of the file, 0 to 100
     * @param sizeByte bytes of the file on disk so far
     */
    void onDownloadProcess(double percent, long sizeByte);

    void onDownloadCompleted();

    void onDownloadFailed(String failedMsg);
}
