package com.valretix;

import static com.valretix.ValretixBannerAdTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.valretix.adutil.parser.AdData;
import com.valretix.adx.config.AdxConfigStrategy;
import com.valretix.core.SdkContext;
import com.valretix.core.config.ConfigManager;
import com.valretix.core.config.ConfigProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class AdxConfigStrategyTest {

    private StubAdServer server;
    private boolean running;

    @Before
    public void startServer() throws Exception {
        server = new StubAdServer(new File(getClass().getResource("/server").toURI())).start();
        running = true;
        ConfigManager.setServerUrl(server.getUrl());
        SdkContext.init(RuntimeEnvironment.getApplication(), "appkey1");
    }

    @After
    public void stopServer() {
        if (running) {
            server.stop();
        }
    }

    @Test
    public void syncsAnAdxInterstitialConfigThenFallsBackToTheSavedOne() throws Exception {
        AdxConfigStrategy strategy = AdxConfigStrategy.getInstance();
        List<String> finished = new CopyOnWriteArrayList<>();
        strategy.syncConfig(1, 2, "appkey1", "adx_inter", "", finished::add);
        waitFor(() -> !finished.isEmpty() && !server.getReports().isEmpty());

        assertEquals("adx_inter", finished.get(0));
        ConfigProcessor processor = strategy.getConfigProcessor(2, "adx_inter");
        AdData served = processor.getAdData();
        String img = served.getAdInfos().get(0).getExtraInfo().getImgUrls().get(0);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String prefix = server.getUrl() + "/img.png?app=appkey1&pkg=" + pkg + "&ts=";
        assertTrue(img, img.startsWith(prefix));
        assertFalse(img, img.contains("__TS__"));
        String report = server.getReports().get(0);
        assertTrue(report, report.contains("\"eventType\":\"01\"") && report.contains("\"blockId\":\"adx_inter\"")
                && report.contains("\"sspType\":1"));

        server.stop();
        running = false;
        finished.clear();
        strategy.syncConfig(1, 2, "appkey1", "adx_inter", "", finished::add);
        waitFor(() -> !finished.isEmpty());

        assertEquals("adx_inter", finished.get(0));
        AdData saved = processor.getAdData();
        assertNotSame(served, saved);
        String savedImg = saved.getAdInfos().get(0).getExtraInfo().getImgUrls().get(0);
        assertTrue(savedImg, savedImg.startsWith(prefix));
    }

    @Test
    public void anAggregationConfigMissingASectionStillFinishes() throws Exception {
        // config_4.json holds only the global part.
        List<String> finished = new CopyOnWriteArrayList<>();
        AdxConfigStrategy.getInstance().syncConfig(2, 4, "appkey1", "splash_home", "", finished::add);
        waitFor(() -> !finished.isEmpty());
        assertEquals("[splash_home]", finished.toString());
    }
}
