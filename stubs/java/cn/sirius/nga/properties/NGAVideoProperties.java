// Plain stand-in for the Aliyun NGA ad SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package cn.sirius.nga.properties;

import android.app.Activity;

/** What a video request carries; the SDK reads it back through the getters. */
public class NGAVideoProperties {
    private final Activity mActivity;
    private final String mAppId;
    private final String mPosId;
    private NGAVideoListener mListener;

    public NGAVideoProperties(Activity activity, String appId, String posId) {
        mActivity = activity;
        mAppId = appId;
        mPosId = posId;
    }

    public void setListener(NGAVideoListener listener) {
        mListener = listener;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getPosId() {
        return mPosId;
    }

    public NGAVideoListener getListener() {
        return mListener;
    }
}
