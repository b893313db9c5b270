package com.norneVio;

import android.app.Activity;

/** An ad network agent that the ad manager loads and drives by ad type. */
public abstract class BaseADAgent {

    protected Activity mActivity;

    public abstract String getAgentName();

    public boolean init(Activity activity) {
        mActivity = activity;
        return true;
    }

    /** Called by the agent once its own start-up is done. */
    protected void onInitFinish() {
    }

    public abstract void loadAdSource(ADSourceParam adSourceParam);

    public abstract void loadSplash(ADParam adParam);

    public abstract void openSplash(ADParam adParam);

    public abstract void loadIntersitial(ADParam adParam);

    public abstract void openIntersitial(ADParam adParam);

    public abstract void closeIntersitial(ADParam adParam);

    public abstract void loadBanner(ADParam adParam);

    public abstract void openBanner(ADParam adParam);

    public abstract void closeBanner(ADParam adParam);

    public abstract void loadVideo(ADParam adParam);

    public abstract void openVideo(ADParam adParam);

    public abstract void closeVideo(ADParam adParam);

    public abstract void loadOfferWall(ADParam adParam);

    public abstract void openOfferWall(ADParam adParam);
}
