// Plain stand-in for the Umeng push SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.umeng.message.entity.UMessage;

/** Builds the notification for a delivered message; the default is a plain one from its fields. */
public class UmengMessageHandler {
    public Notification getNotification(Context context, UMessage msg) {
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)
                .setSmallIcon(getSmallIconId(context, msg));
        Bitmap largeIcon = getLargeIcon(context, msg);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        return builder.build();
    }

    /** The app's icon as a bitmap, or null when it is not a bitmap. */
    public Bitmap getLargeIcon(Context context, UMessage msg) {
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        return null;
    }

    /** The app's icon resource id. */
    public int getSmallIconId(Context context, UMessage msg) {
        return context.getApplicationInfo().icon;
    }
}
