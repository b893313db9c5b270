package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.valretix.banner.bean.BannerPlatformBean;
import com.valretix.banner.platform.BannerPlatformContainer;
import com.valretix.banner.platform.BlockPlatformMap;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.SdkContext;
import com.valretix.core.config.ConfigManager;
import com.valretix.platform.banner.BaseBannerPlatform;
import com.valretix.platform.core.IPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class ValretixBannerAdTest {

    private StubAdServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new StubAdServer(new File(getClass().getResource("/server").toURI())).start();
        ConfigManager.setServerUrl(server.getUrl());
        SdkContext.init(RuntimeEnvironment.getApplication(), "appkey1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done answers true, for at most five seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private ValretixBannerAd.AdLoadListener loadListener() {
        return new ValretixBannerAd.AdLoadListener() {
            @Override
            public void onAdLoaded(String blockId) {
                events.add("loaded " + blockId);
            }

            @Override
            public void onAdLoadFailed(String blockId, int code, String msg) {
                events.add("failed " + blockId + " " + code);
            }
        };
    }

    @Test
    public void loadsAndShowsABannerFromTheServedConfig() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValretixBannerAd ad = new ValretixBannerAd(activity, "banner_home");
        ad.loadAd(loadListener());
        waitFor(() -> !events.isEmpty());
        assertEquals("loaded banner_home", events.get(0));

        FrameLayout container = new FrameLayout(activity);
        ad.show(container, interactionListener());
        waitFor(() -> events.size() > 1 && !server.getReports().isEmpty());
        assertEquals("display banner_home", events.get(1));
        assertTrue(container.getChildCount() > 0);
        assertFalse(server.getReports().isEmpty());
    }

    private ValretixBannerAd.AdInteractionListener interactionListener() {
        return new ValretixBannerAd.AdInteractionListener() {
            @Override
            public void onAdDisplay(String blockId) {
                events.add("display " + blockId);
            }

            @Override
            public void onAdClicked(String blockId) {
                events.add("clicked " + blockId);
            }

            @Override
            public void onAdClose(String blockId) {
                events.add("close " + blockId);
            }

            @Override
            public void onAdError(String blockId, int code, String msg) {
                events.add("error " + blockId + " " + code);
            }
        };
    }

    @Test
    public void aNormalBlockLoadedAfterAnotherBlockShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        for (String blockId : new String[]{"banner_home", "banner_side"}) {
            ValretixBannerAd ad = new ValretixBannerAd(activity, blockId);
            int before = events.size();
            ad.loadAd(loadListener());
            waitFor(() -> events.size() > before);
            ad.show(container, interactionListener());
        }
        assertEquals("loaded banner_side", events.get(2));
        assertEquals("display banner_side", events.get(3));
    }

    @Test
    public void anUnknownBlockFailsToLoad() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ValretixBannerAd(activity, "no_such_block").loadAd(loadListener());
        waitFor(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("failed no_such_block"));
    }

    @Test
    public void aBlockOverItsShowLimitFailsToShow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValretixBannerAd ad = new ValretixBannerAd(activity, "banner_once");
        FrameLayout container = new FrameLayout(activity);
        for (int i = 0; i < 2; i++) {
            int before = events.size();
            ad.loadAd(loadListener());
            waitFor(() -> events.size() > before);
            ad.show(container, interactionListener());
        }
        assertEquals("display banner_once", events.get(1));
        assertEquals("error banner_once 5003", events.get(events.size() - 1));
    }

    @Test
    public void aPlatformCountFromLastYearIsResetAndARemovedPlatformIsNotListed() {
        BannerPlatformContainer container = new BannerPlatformContainer();
        container.createPlatforms("banner_daily", Collections.singleton(new BannerPlatformBean()
                .setThirdName("GDT").setThirdAppKey("gdtapp").setThirdBlockId("gdtdaily").setShowLimit(1)));
        String id = BaseBannerPlatform.generateId("gdtapp", "gdtdaily");
        container.bind("banner_daily", id);
        // Its one show a day was used on 31 December of last year.
        PrefUtil.putInt(id + "TimeKey", (Calendar.getInstance().get(Calendar.YEAR) - 1) * 10000 + 11 * 100 + 31);
        PrefUtil.putInt(id + "ShowCount", 1);
        assertEquals(container.getPlatforms("banner_daily"), container.getNoBindPlatforms("banner_daily"));

        BlockPlatformMap<IPlatform> map = new BlockPlatformMap<>();
        IPlatform platform = () -> "p1";
        map.putPlatform("banner_daily", platform);
        map.removePlatform(platform);
        assertTrue(map.getAllPlatforms().isEmpty());
    }
}
