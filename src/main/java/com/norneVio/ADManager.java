package com.norneVio;

import android.app.Activity;
import android.util.Log;

import com.norneVio.ADAgents.Ad4399Agent;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's ad manager: it creates the agent, hands it the Activity and the ad source, loads,
 * opens and closes ads through it by type, and records each outcome the agent reports.
 */
public class ADManager {

    private static final String TAG = "ADManager";
    /** onADTJ actions. */
    public static final int ACTION_LOAD = 0;
    public static final int ACTION_SHOW = 1;
    public static final int ACTION_CLICK = 2;

    private static ADManager sInstance;

    private BaseADAgent agent;
    private final List<String> results = new ArrayList<>();

    public static synchronized ADManager getInstance() {
        if (sInstance == null) {
            sInstance = new ADManager();
        }
        return sInstance;
    }

    public void init(Activity activity, ADSourceParam source) {
        agent = new Ad4399Agent();
        agent.init(activity);
        agent.loadAdSource(source);
    }

    public void loadAD(ADParam param) {
        switch (param.getType()) {
            case ADParam.TYPE_SPLASH: agent.loadSplash(param); break;
            case ADParam.TYPE_BANNER: agent.loadBanner(param); break;
            case ADParam.TYPE_INTERSTITIAL: agent.loadIntersitial(param); break;
            case ADParam.TYPE_VIDEO: agent.loadVideo(param); break;
            default: Log.w(TAG, "unknown ad type " + param.getType());
        }
    }

    public void openAD(ADParam param) {
        switch (param.getType()) {
            case ADParam.TYPE_SPLASH: agent.openSplash(param); break;
            case ADParam.TYPE_BANNER: agent.openBanner(param); break;
            case ADParam.TYPE_INTERSTITIAL: agent.openIntersitial(param); break;
            case ADParam.TYPE_VIDEO: agent.openVideo(param); break;
            default: Log.w(TAG, "unknown ad type " + param.getType());
        }
    }

    public void closeAD(ADParam param) {
        switch (param.getType()) {
            case ADParam.TYPE_BANNER: agent.closeBanner(param); break;
            case ADParam.TYPE_INTERSTITIAL: agent.closeIntersitial(param); break;
            case ADParam.TYPE_VIDEO: agent.closeVideo(param); break;
            default: Log.w(TAG, "no close for ad type " + param.getType());
        }
    }

    /**
     * An outcome the agent reports: action 0 load, 1 show, 2 click; result 1 success, 0 failure.
     */
    public void onADTJ(ADParam param, int action, int result) {
        String line = (param == null ? "?" : param.getType() + "#" + param.getId())
                + " " + (action == ACTION_LOAD ? "load" : action == ACTION_SHOW ? "show" : "click")
                + " " + (result == 1 ? "ok" : "fail");
        Log.i(TAG, line);
        synchronized (results) {
            results.add(line);
        }
    }

    public List<String> getResults() {
        synchronized (results) {
            return new ArrayList<>(results);
        }
    }
}
