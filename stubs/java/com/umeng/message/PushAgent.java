// Plain stand-in for the Umeng push SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One agent per app. register makes a device token; tags, aliases (one per type) and the number of
 * shown notifications are kept in memory. There is no push server: the host hands a message in
 * through deliver.
 */
public class PushAgent {
    private static PushAgent sInstance;

    private final Context mContext;
    private final TagManager mTagManager = new TagManager();
    private final Map<String, String> mAliases = new HashMap<String, String>();
    private String mDeviceToken;
    private int mDisplayNotificationNumber;
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();
    private int mNotificationCount;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void register(IUmengRegisterCallback callback) {
        if (mDeviceToken == null) {
            mDeviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        if (callback != null) {
            callback.onSuccess(mDeviceToken);
        }
    }

    public void onAppStart() {
    }

    public void setDisplayNotificationNumber(int number) {
        mDisplayNotificationNumber = number;
    }

    public TagManager getTagManager() {
        return mTagManager;
    }

    public void addAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        boolean ok = alias != null && alias.length() > 0 && aliasType != null;
        if (ok) {
            mAliases.put(aliasType, alias);
        }
        if (callBack != null) {
            callBack.onMessage(ok, ok ? "alias added" : "alias or type is empty");
        }
    }

    public void setResourcePackageName(String packageName) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    /**
     * The host's way in, as if the message came from the push server. Not opened: the message
     * handler builds its notification, which is posted; with a display number above 0 the ids
     * cycle through that many slots, so at most that many stay shown. Opened: the click handler
     * gets the message.
     */
    public void deliver(UMessage msg, boolean opened) {
        if (opened) {
            if (mClickHandler != null) {
                mClickHandler.dealWithCustomAction(mContext, msg);
            }
            return;
        }
        if (mMessageHandler == null) {
            return;
        }
        Notification notification = mMessageHandler.getNotification(mContext, msg);
        if (notification == null) {
            return;
        }
        int id = mNotificationCount++;
        if (mDisplayNotificationNumber > 0) {
            id = id % mDisplayNotificationNumber;
        }
        NotificationManager manager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, notification);
        }
    }
}
