package com.sysaTia.Agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sysaTia.PHManagetNative;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UMengAgentTest {

    @Test
    public void buildsCustomNotificationAndHandsCustomActionsToTheHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UMengAgent agent = new UMengAgent();
        agent.init(app);
        HashMap<String, String> tags = new HashMap<>();
        tags.put("level", "vip");
        agent.addTag(tags);
        agent.removeTag(tags);
        agent.resetTag();
        agent.addAlias("user1", 2);
        agent.setDisplayNotificationNumber(3);

        UMessage msg = new UMessage();
        msg.title = "Title";
        msg.text = "Text";
        msg.builder_id = 1;
        msg.custom = "url=https://example.com/gift,gift=100";
        PushAgent.getInstance(app).deliver(msg, false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(com.valretix.R.layout.wb_noti_layout_info, n.contentView.getLayoutId());

        PushAgent.getInstance(app).deliver(msg, true);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.com/gift", opened.getDataString());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        agent.onResume(activity);
        assertEquals("", PHManagetNative.getCustomerAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(msg.custom, PHManagetNative.getCustomerAction());

        // No activity or url, and the app is running: its launch activity is started once, as a new task.
        ComponentName main = new ComponentName(app, Activity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        UMessage gift = new UMessage();
        gift.custom = "gift=100";
        PushAgent.getInstance(app).deliver(gift, true);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(main, launched.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
