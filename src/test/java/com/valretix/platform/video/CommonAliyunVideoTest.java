package com.valretix.platform.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.valretix.ValretixBannerAdTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.core.SdkContext;
import com.valretix.factory.VideoPlatformFactory;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.aliyun.AliyunInitManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubAdServer;

/** An Aliyun video built by VideoPlatformFactory, preloaded and shown over the NGA stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommonAliyunVideoTest {

    private StubAdServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer(new File(getClass().getResource("/server").toURI())).start();
        ReportHelper.setServerUrl(server.getUrl());
        SdkContext.init(RuntimeEnvironment.getApplication(), "appkey1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private final VideoEventListener listener = new VideoEventListener() {
        @Override
        public void onAdLoaded(String ourBlockId) {
            events.add("loaded " + ourBlockId);
        }

        @Override
        public void onAdLoadFailed(String ourBlockId, int errorCode, String msg) {
            events.add("load failed " + ourBlockId + " " + errorCode);
        }

        @Override
        public void onVideoStarted(String ourBlockId, String platformName) {
            events.add("started " + ourBlockId + " " + platformName);
        }

        @Override
        public void onVideoClicked(String ourBlockId) {
            events.add("clicked " + ourBlockId);
        }

        @Override
        public void onVideoFinished(String ourBlockId, boolean isReward) {
            events.add("finished " + ourBlockId + " " + isReward);
        }

        @Override
        public void onVideoPlayFailed(String ourBlockId, int errorCode, String msg) {
            events.add("play failed " + ourBlockId + " " + errorCode);
        }
    };

    private List<String> reportedEvents() throws Exception {
        List<String> types = new ArrayList<>();
        for (String report : server.getReports()) {
            JSONObject json = new JSONObject(report);
            assertEquals(1, json.getInt("adType"));
            assertEquals("Aliyun-common", json.getString("dspId"));
            types.add(json.getString("eventType"));
        }
        return types;
    }

    @Test
    public void preloadsAndShowsThroughTheFactory() throws Exception {
        VideoPlatformFactory factory = VideoPlatformFactory.getInstance();
        BaseVideoPlatform video = factory.createPlatform("Aliyun-common", "aliyun_app", "video_home", "src1");
        assertTrue(video instanceof CommonAliyunVideo);

        video.preload(activity, "aliyun_app", "pos1", null, listener);
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded video_home"), events);
        assertTrue(factory.getCacheReady("Aliyun-common", "src1"));

        video.show(activity, "pos1", "video_home");
        assertEquals("started video_home Aliyun-common", events.get(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("loaded video_home", "started video_home Aliyun-common", "finished video_home true"),
                events);
        assertEquals(3, video.getStatusCode());

        // request, ready, show, start, close, reward
        waitFor(() -> server.getReports().size() >= 6);
        assertEquals(Arrays.asList("03", "04", "14", "05", "07", "08"), reportedEvents());

        // The network is initialised by now, so a second preload loads at once and can be shown again.
        video.preload(activity, "aliyun_app", "pos1", null, listener);
        waitFor(() -> events.size() > 3);
        assertEquals("loaded video_home", events.get(3));
        video.show(activity, "pos1", "video_home");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("started video_home Aliyun-common", "finished video_home true"),
                events.subList(4, 6));
    }

    @Test
    public void anEmptyIdFailsToLoadAndShowWithoutAnAdFailsToPlay() throws Exception {
        BaseVideoPlatform video = VideoPlatformFactory.getInstance()
                .createPlatform("Aliyun-common", "aliyun_app", "video_home", "src2");
        video.preload(activity, "aliyun_app", "", null, listener);
        assertEquals(Arrays.asList("load failed video_home 4002"), events);
        assertEquals(4, video.getStatusCode());

        video.show(activity, "", "video_home");
        assertEquals("play failed video_home 1002", events.get(1));

        // No app key to initialise the network with: AliyunInitManager refuses, the load fails.
        BaseVideoPlatform noKey = VideoPlatformFactory.getInstance()
                .createPlatform("Aliyun-common", null, "video_home", "src3");
        noKey.preload(activity, "aliyun_app", "pos1", null, listener);
        assertEquals("load failed video_home 2001", events.get(2));
        assertEquals(4, noKey.getStatusCode());
    }

    @Test
    public void aCallerQueuedWhileTheInitAnswersIsAnsweredOnce() throws Exception {
        // The first caller's answer queues a second caller, as a load that starts another does.
        final AliyunInitManager manager = AliyunInitManager.getInstance();
        manager.execute("aliyun_app", activity, new AliyunInitManager.InitCallback() {
            @Override
            public void onSuccessful() {
                events.add("first");
                if (events.size() == 1) {
                    manager.execute("aliyun_app", activity, new AliyunInitManager.InitCallback() {
                        @Override
                        public void onSuccessful() {
                            events.add("second");
                        }

                        @Override
                        public void onFailed(String errorMsg) {
                            events.add("second failed");
                        }
                    });
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                events.add("first failed");
            }
        });
        waitFor(() -> events.contains("second"));
        assertEquals(Arrays.asList("first", "second"), events);
    }
}
