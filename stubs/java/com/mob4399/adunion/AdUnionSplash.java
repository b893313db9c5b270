// Plain stand-in for the 4399 ad union SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package com.mob4399.adunion;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mob4399.adunion.listener.OnAuSplashAdListener;

/** Puts a plain view "AD" in the container, reports exposure, and after a second reports dismissed. */
public class AdUnionSplash {
    public void loadSplashAd(Activity activity, final ViewGroup container, String posId,
            final OnAuSplashAdListener listener) {
        if (activity == null || container == null || TextUtils.isEmpty(posId)) {
            listener.onSplashLoadFailed("invalid activity, container or posId");
            return;
        }
        final TextView ad = AdLabel.create(activity, Color.BLUE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSplashClicked();
            }
        });
        container.addView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onSplashExposure();
        ad.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(ad);
                listener.onSplashDismissed();
            }
        }, 1000);
    }
}
