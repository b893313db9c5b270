// Plain stand-in for the 4399 ad union SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package com.mob4399.adunion;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mob4399.adunion.listener.OnAuBannerAdListener;

/** Hands the listener a plain banner view: "AD" (click reports clicked) and "x" (closes it). */
public class AdUnionBanner {
    public void loadBanner(Activity activity, String posId, final OnAuBannerAdListener listener) {
        if (activity == null || TextUtils.isEmpty(posId)) {
            listener.onBannerFailed("invalid activity or posId");
            return;
        }
        final FrameLayout banner = new FrameLayout(activity);
        TextView ad = AdLabel.create(activity, Color.BLUE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBannerClicked();
            }
        });
        banner.addView(ad, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView close = new TextView(activity);
        close.setText("x");
        close.setTextColor(Color.WHITE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banner.getParent() instanceof ViewGroup) {
                    ((ViewGroup) banner.getParent()).removeView(banner);
                }
                listener.onBannerClosed();
            }
        });
        banner.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.TOP));
        listener.onBannerLoaded(banner);
    }
}
