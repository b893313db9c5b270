// Plain stand-in for the 4399 ad union SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package com.mob4399.adunion;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mob4399.adunion.listener.OnAuVideoAdListener;

/**
 * Loads on construction and reports loaded (or failed) on the main thread. show() opens a plain
 * dialog "AD"; after a second it reports complete and closes, which reports closed.
 */
public class AdUnionVideo {
    private final Activity mActivity;
    private final OnAuVideoAdListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLoaded;

    public AdUnionVideo(Activity activity, final String posId, OnAuVideoAdListener listener) {
        mActivity = activity;
        mListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null || TextUtils.isEmpty(posId)) {
                    mListener.onVideoAdFailed("invalid activity or posId");
                } else {
                    mLoaded = true;
                    mListener.onVideoAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!mLoaded) {
            mListener.onVideoAdFailed("video not loaded");
            return;
        }
        mLoaded = false;
        final Dialog dialog = new Dialog(mActivity);
        TextView ad = AdLabel.create(mActivity, Color.BLACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onVideoAdClicked();
            }
        });
        ad.setMinHeight(300);
        ad.setMinWidth(300);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mListener.onVideoAdClosed();
            }
        });
        dialog.show();
        mListener.onVideoAdShow();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    mListener.onVideoAdComplete();
                    dialog.dismiss();
                }
            }
        }, 1000);
    }
}
