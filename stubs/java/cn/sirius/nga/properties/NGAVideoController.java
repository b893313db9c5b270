// Plain stand-in for the Aliyun NGA ad SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package cn.sirius.nga.properties;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A loaded video. showAd puts a plain full-screen view "AD" over the activity, reports show, then
 * after a second reports completed, removes the view and reports close.
 */
public class NGAVideoController implements NGAdController {
    private final NGAVideoProperties mProperties;
    private boolean mCached = true;
    private TextView mView;

    public NGAVideoController(NGAVideoProperties properties) {
        mProperties = properties;
    }

    public boolean hasCacheAd() {
        return mCached;
    }

    public void showAd() {
        final NGAVideoListener listener = mProperties.getListener();
        if (!mCached) {
            if (listener != null) {
                listener.onErrorAd(2, "no cached ad");
            }
            return;
        }
        mCached = false;
        Activity activity = mProperties.getActivity();
        mView = new TextView(activity);
        mView.setText("AD");
        mView.setGravity(Gravity.CENTER);
        mView.setTextColor(Color.WHITE);
        mView.setBackgroundColor(Color.BLACK);
        activity.addContentView(mView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onShowAd();
        }
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                if (listener != null) {
                    listener.onCompletedAd();
                }
                removeView();
                if (listener != null) {
                    listener.onCloseAd();
                }
            }
        }, 1000);
    }

    @Override
    public void destroyAd() {
        mCached = false;
        removeView();
    }

    private void removeView() {
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
    }
}
