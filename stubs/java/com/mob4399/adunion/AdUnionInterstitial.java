// Plain stand-in for the 4399 ad union SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package com.mob4399.adunion;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mob4399.adunion.listener.OnAuInterstitialAdListener;

/** show() loads and shows a plain dialog "AD"; a tap reports clicked, dismissing it reports closed. */
public class AdUnionInterstitial {
    private final Activity mActivity;
    private final String mPosId;
    private final OnAuInterstitialAdListener mListener;

    public AdUnionInterstitial(Activity activity, String posId, OnAuInterstitialAdListener listener) {
        mActivity = activity;
        mPosId = posId;
        mListener = listener;
    }

    public void show() {
        if (mActivity == null || TextUtils.isEmpty(mPosId)) {
            mListener.onInterstitialLoadFailed("invalid activity or posId");
            return;
        }
        Dialog dialog = new Dialog(mActivity);
        TextView ad = AdLabel.create(mActivity, Color.BLUE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onInterstitialClicked();
            }
        });
        ad.setMinHeight(300);
        ad.setMinWidth(300);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mListener.onInterstitialClosed();
            }
        });
        mListener.onInterstitialLoaded();
        dialog.show();
    }
}
