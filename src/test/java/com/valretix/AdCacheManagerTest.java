package com.valretix;

import static com.valretix.ValretixBannerAdTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.AdData.AdInfo;
import com.valretix.adx.cache.AdCacheManager;
import com.valretix.adx.cache.CacheDownloadManager;
import com.valretix.core.SdkContext;
import com.valretix.core.config.ConfigManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class AdCacheManagerTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private StubAdServer server;
    private String url;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (String name : new String[]{"img.png", "icon.png", "nimg.png", "nicon.png"}) {
            try (FileOutputStream out = new FileOutputStream(served.newFile(name))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Files.write(served.newFile("clip.mp4").toPath(), "video bytes of the ad clip".getBytes(StandardCharsets.UTF_8));
        Files.write(served.newFile("page.zip").toPath(), "html page of the ad".getBytes(StandardCharsets.UTF_8));
        server = new StubAdServer(served.getRoot()).start();
        url = server.getUrl();
        ConfigManager.setServerUrl(url);
        SdkContext.init(RuntimeEnvironment.getApplication(), "appkey1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AdInfo ad(String json) throws Exception {
        AdInfo info = new AdInfo();
        info.decode(new JSONObject(json.replace("URL", url)));
        return info;
    }

    private DownloadListener listener(final String name) {
        return new DownloadListener() {
            @Override
            public void onDownloadStarted() {
                events.add(name + " started");
            }

            @Override
            public void onDownloadProcess(double percent, long sizeByte) {
                events.add(name + " " + (int) percent + "% " + sizeByte);
            }

            @Override
            public void onDownloadCompleted() {
                events.add(name + " completed");
            }

            @Override
            public void onDownloadFailed(String failedMsg) {
                events.add(name + " failed");
            }
        };
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void downloadsCreativesIntoTheCacheAndCleansIt() throws Exception {
        AdCacheManager cache = AdCacheManager.getInstance();
        AdInfo inter = ad("{pAdType:2, pBlockId:'inter', basicInfo:{iconUrl:'URL/icon.png'},"
                + " extraInfo:{imgUrls:['URL/img.png']}}");
        AdInfo video = ad("{pAdType:1, pBlockId:'video', extraInfo:{videoUrl:'URL/clip.mp4', htmlUrl:'URL/page.zip'}}");
        AdInfo nat = ad("{pAdType:5, pBlockId:'native', basicInfo:{iconUrl:'URL/nicon.png'},"
                + " extraInfo:{imgUrls:['URL/nimg.png']}}");
        cache.startDownload(RuntimeEnvironment.getApplication(), inter, listener("inter"));
        cache.startDownload(RuntimeEnvironment.getApplication(), video, listener("video"));
        cache.startDownload(RuntimeEnvironment.getApplication(), nat, listener("native"));
        waitFor(() -> events.contains("inter completed") && events.contains("video completed")
                && events.contains("native completed"));
        waitFor(() -> server.getReports().toString().contains("\"eventType\":\"04\""));

        String interImg = ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + "img.png";
        String clip = ValretixAdsConfig.AD_VIDEO_ROOT_PATH + "clip.mp4";
        String page = ValretixAdsConfig.AD_HTML_ROOT_PATH + "page.zip";
        String nativeImg = ValretixAdsConfig.AD_NATIVE_ROOT_PATH + "nimg.png";
        assertArrayEquals(read(served.getRoot() + "/img.png"), read(interImg));
        assertArrayEquals(read(served.getRoot() + "/clip.mp4"), read(clip));
        assertArrayEquals(read(served.getRoot() + "/page.zip"), read(page));
        assertTrue(AdCacheManager.getImageFileIsExist(nativeImg));
        assertSame(inter, cache.getInterstitialAdInfoCache());
        assertSame(video, cache.getVideoAdInfoCache());
        assertSame(nat, cache.getNativeAdInfoCache().get("native"));

        cache.cleanCache();
        for (String path : new String[]{interImg, clip, page, nativeImg}) {
            assertFalse(path, new File(path).exists());
        }
    }

    @Test
    public void resumesAPartialFileAndReportsAMissingOne() throws Exception {
        // The partial file holds marker bytes in place of the first 6 bytes of the clip, so the
        // finished file shows that only the rest was asked for (Range: bytes=6-) and appended.
        String clip = ValretixAdsConfig.AD_VIDEO_ROOT_PATH + "resumed.mp4";
        new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH).mkdirs();
        Files.write(new File(clip + ".tmp").toPath(), "######".getBytes(StandardCharsets.UTF_8));
        Files.copy(new File(served.getRoot(), "clip.mp4").toPath(), new File(served.getRoot(), "resumed.mp4").toPath());
        CacheDownloadManager.getInstance().download(url + "/resumed.mp4", clip, listener("clip"));
        waitFor(() -> events.contains("clip completed"));

        assertEquals("######bytes of the ad clip", new String(read(clip), StandardCharsets.UTF_8));
        assertFalse(new File(clip + ".tmp").exists());
        assertEquals("clip started", events.get(0));
        assertTrue(events.toString(), events.contains("clip 100% 26"));

        AdInfo missing = ad("{pAdType:2, pBlockId:'gone', extraInfo:{imgUrls:['URL/missing.png']}}");
        AdCacheManager.getInstance().startDownload(RuntimeEnvironment.getApplication(), missing, listener("gone"));
        waitFor(() -> events.contains("gone failed"));
        assertTrue(events.toString(), events.contains("gone failed"));
        assertFalse(new File(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + "missing.png").exists());

        // A video that fails while another is still queued: its caller hears it, and the next loads.
        AdInfo noClip = ad("{pAdType:1, pBlockId:'noclip', extraInfo:{htmlUrl:'URL/page.zip'}}");
        AdInfo next = ad("{pAdType:1, pBlockId:'next', extraInfo:{videoUrl:'URL/clip.mp4', htmlUrl:'URL/page.zip'}}");
        AdCacheManager.getInstance().startDownload(RuntimeEnvironment.getApplication(), noClip, listener("noclip"));
        AdCacheManager.getInstance().startDownload(RuntimeEnvironment.getApplication(), next, listener("next"));
        waitFor(() -> events.contains("noclip failed") && events.contains("next completed"));
        assertTrue(events.toString(), events.contains("noclip failed") && events.contains("next completed"));
    }
}
