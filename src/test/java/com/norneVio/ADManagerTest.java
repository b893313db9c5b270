package com.norneVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ADManagerTest {

    @Test
    public void opensInterstitialThroughThe4399Agent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADManager manager = ADManager.getInstance();
        manager.init(activity, new ADSourceParam("app4399"));

        ADParam plaque = new ADParam(1, ADParam.TYPE_INTERSTITIAL, "pos1");
        manager.openAD(plaque);

        assertEquals(Boolean.TRUE, plaque.getOpenResult());
        assertTrue(manager.getResults().contains("plaque#1 load ok"));
        assertTrue(manager.getResults().contains("plaque#1 show ok"));
    }

    @Test
    public void anOpenAfterAFailedInitFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADManager manager = ADManager.getInstance();
        manager.init(activity, new ADSourceParam(""));

        ADParam plaque = new ADParam(11, ADParam.TYPE_INTERSTITIAL, "pos11");
        manager.openAD(plaque);
        assertEquals(Boolean.FALSE, plaque.getOpenResult());
        ADParam banner = new ADParam(12, ADParam.TYPE_BANNER, "pos12");
        manager.loadAD(banner);
        manager.openAD(banner);
        assertEquals(Boolean.FALSE, banner.getOpenResult());
    }

    @Test
    public void opensAndClosesBannerAndPlaysVideoThroughThe4399Agent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADManager manager = ADManager.getInstance();
        manager.init(activity, new ADSourceParam("app4399"));

        ADParam banner = new ADParam(2, ADParam.TYPE_BANNER, "pos2");
        manager.loadAD(banner);
        manager.openAD(banner);
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup container = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(1, container.getChildCount());
        assertEquals(Boolean.TRUE, banner.getOpenResult());
        assertTrue(manager.getResults().contains("banner#2 show ok"));
        manager.closeAD(banner);
        assertEquals(0, container.getChildCount());
        assertEquals(ADParam.STATUS_CLOSED, banner.getStatus());

        ADParam video = new ADParam(3, ADParam.TYPE_VIDEO, "pos3");
        manager.loadAD(video);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, video.getStatus());
        manager.openAD(video);
        assertEquals(ADParam.STATUS_OPENED, video.getStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ADParam.STATUS_CLOSED, video.getStatus());
        assertEquals(Boolean.TRUE, video.getOpenResult());
        assertTrue(manager.getResults().contains("video#3 load ok"));
        assertTrue(manager.getResults().contains("video#3 show ok"));
    }

    @Test
    public void videoLockIsReleasedAndADeferredLoadRunsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADManager manager = ADManager.getInstance();
        manager.init(activity, new ADSourceParam("app4399"));
        Looper main = Looper.getMainLooper();

        // Opening a video whose load failed must not keep later loads waiting.
        ADParam failed = new ADParam(7, ADParam.TYPE_VIDEO, "");
        manager.loadAD(failed);
        shadowOf(main).idle();
        manager.openAD(failed);
        ADParam video = new ADParam(8, ADParam.TYPE_VIDEO, "pos8");
        manager.loadAD(video);
        shadowOf(main).idle();
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, video.getStatus());

        // Reloaded during playback: loaded once the video closes, and openable.
        manager.openAD(video);
        manager.loadAD(video);
        shadowOf(main).idleFor(Duration.ofSeconds(1));
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, video.getStatus());
        manager.openAD(video);
        assertEquals(ADParam.STATUS_OPENED, video.getStatus());
        // Its close does not load it yet again.
        shadowOf(main).idleFor(Duration.ofSeconds(1));
        assertEquals(ADParam.STATUS_CLOSED, video.getStatus());
    }
}
