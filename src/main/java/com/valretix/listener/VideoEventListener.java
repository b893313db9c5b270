package com.valretix.listener;

/**
 * Video ad callbacks, each keyed by our block id.
 */
public interface VideoEventListener {

    void onAdLoaded(String ourBlockId);

    void onAdLoadFailed(String ourBlockId, int errorCode, String msg);

    void onVideoStarted(String ourBlockId, String platformName);

    void onVideoClicked(String ourBlockId);

    /**
     * @param isReward true when the video was watched to the end
     */
    void onVideoFinished(String ourBlockId, boolean isReward);

    void onVideoPlayFailed(String ourBlockId, int errorCode, String msg);
}
