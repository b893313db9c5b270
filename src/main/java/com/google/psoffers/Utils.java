package com.google.psoffers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;

/** Notification helpers of the push agent: builds notifications and scales their images. */
public class Utils {

    private static final String CHANNEL_ID = "push";

    public static Notification createNotification(Context context, String title, String text,
            String ticker, Bitmap largeIcon, PendingIntent intent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title).setContentText(text).setTicker(ticker)
                .setSmallIcon(context.getApplicationInfo().icon != 0
                        ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setAutoCancel(true);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        return builder.build();
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Scales to width x height; null stays null. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales a banner image to the screen width, keeping its aspect ratio. */
    public static Bitmap scaleNotificationBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
