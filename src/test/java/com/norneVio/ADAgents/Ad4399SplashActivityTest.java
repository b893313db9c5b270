package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.mob4399.adunion.lib.R;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.SplashManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Ad4399SplashActivityTest {

    private static Activity start(String appid) {
        SplashManager.getInstance().setMainActivity(Activity.class);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Ad4399SplashActivity.class);
        it.putExtra("code", "splash1");
        it.putExtra("appid", appid);
        it.putExtra("adparam", new ADParam(5, ADParam.TYPE_SPLASH, "splash1"));
        return Robolectric.buildActivity(Ad4399SplashActivity.class, it).setup().get();
    }

    @Test
    public void showsSplashThenHandsOnToTheMainActivity() {
        Activity splash = start("app4399");
        ViewGroup container = splash.findViewById(R.id.splash_container);
        assertEquals(1, container.getChildCount());
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(ADManager.getInstance().getResults().contains("splash#5 show ok"));
    }

    @Test
    public void emptyAppIdHandsOnAtOnce() {
        Activity splash = start("");
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
