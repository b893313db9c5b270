// Plain stand-in for the GDT (Tencent) ad SDK's banner (an outside SDK; no registry serves it). Written from this project's call sites only.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * loadAD shows a plain child "AD" (a tap reports clicked) with an "x" (closes it) and reports
 * received, or reports no ad when posId is empty.
 */
public class BannerView extends FrameLayout {
    private final String mPosId;
    private BannerADListener mListener;

    public BannerView(Activity activity, String appId, String posId) {
        super(activity);
        mPosId = posId;
    }

    public void setADListener(BannerADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        if (TextUtils.isEmpty(mPosId)) {
            if (mListener != null) {
                mListener.onNoAD(1, "posId is empty");
            }
            return;
        }
        removeAllViews();
        TextView ad = new TextView(getContext());
        ad.setText("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.BLUE);
        ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onADClicked();
                }
            }
        });
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView close = new TextView(getContext());
        close.setText("x");
        close.setTextColor(Color.WHITE);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAllViews();
                if (mListener != null) {
                    mListener.onADClosed();
                }
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.TOP));
        if (mListener != null) {
            mListener.onADReceive();
        }
    }

    public void destroy() {
        removeAllViews();
        mListener = null;
    }

    public interface BannerADListener {
        void onADReceive();

        void onNoAD(int code, String msg);

        void onADClicked();

        void onADClosed();
    }
}
