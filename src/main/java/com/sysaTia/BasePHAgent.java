package com.sysaTia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.HashMap;

/** A push agent that the host app drives through its lifecycle and tag/alias calls. */
public abstract class BasePHAgent {

    public abstract boolean init(Application app);

    public abstract void applicationOnCreate(Application app);

    public abstract void onCreate(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void setDisplayNotificationNumber(int number);

    public abstract void addTag(HashMap<String, String> json);

    public abstract void removeTag(HashMap<String, String> json);

    public abstract void resetTag();

    public abstract void addAlias(String alias, int aliasType);

    public abstract void setDebugMode(boolean mode);

    public abstract void setPackageName(String packageName);
}
