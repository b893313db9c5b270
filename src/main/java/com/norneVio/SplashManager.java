package com.norneVio;

import android.app.Activity;
import android.content.Intent;

/** Hands over from a splash activity to the app's main activity. */
public class SplashManager {

    private static SplashManager sInstance;
    private Class<? extends Activity> mainActivity;

    public static synchronized SplashManager getInstance() {
        if (sInstance == null) {
            sInstance = new SplashManager();
        }
        return sInstance;
    }

    public void setMainActivity(Class<? extends Activity> mainActivity) {
        this.mainActivity = mainActivity;
    }

    /** Starts the main activity (the set one, else the app's launcher) and ends the splash. */
    public void onEnterMainActivity(Activity splash) {
        Intent intent = mainActivity != null ? new Intent(splash, mainActivity)
                : splash.getPackageManager().getLaunchIntentForPackage(splash.getPackageName());
        if (intent != null) {
            splash.startActivity(intent);
        }
        splash.finish();
    }
}
