// Plain stand-in for the Umeng push SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Told when a delivered notification is opened; the default does nothing. */
public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
