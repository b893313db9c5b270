// Plain stand-in for the 4399 ad union SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package com.mob4399.adunion;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** The plain "AD" view of the stand-in ads: white text on the given colour; a tap runs onClick. */
class AdLabel {
    static TextView create(Activity activity, int color, View.OnClickListener onClick) {
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(color);
        ad.setOnClickListener(onClick);
        return ad;
    }
}
