package com.valretix.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valretix.platform.banner.GDTBanner;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.platform.video.CommonAliyunVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each factory offers only networks whose adapter and SDK classes load. In this tree those
 * are the GDT banner (BannerView stand-in) and the Aliyun-common video (NGA stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformFactoriesTest {

    @Test
    public void factoriesListAndBuildOnlyLoadableNetworks() {
        BannerPlatformFactory banner = BannerPlatformFactory.get();
        assertEquals("GDT", banner.getAdsList());
        assertTrue(banner.createBanner("GDT", "app", "secret", "pos") instanceof GDTBanner);
        assertNull(banner.createBanner("Toutiao", "app", "secret", "pos"));
        assertNull(banner.createBanner("Unknown", "app", "secret", "pos"));

        VideoPlatformFactory video = VideoPlatformFactory.getInstance();
        assertEquals("Aliyun-common", video.getPlatformList());
        BaseVideoPlatform one = video.createPlatform("Aliyun-common", "app", "block", "f1");
        assertTrue(one instanceof CommonAliyunVideo);
        assertSame(one, video.createPlatform("Aliyun-common", "app", "block", "f1"));
        assertSame(one, video.getPlatform("Aliyun-common", "f1"));
        assertNotSame(one, video.createPlatform("Aliyun-common", "app", "block", "f2"));
        assertNotNull(video.createPlatform("Aliyun-common-2", "app", "block", "f1"));
        assertNull(video.createPlatform("Aliyun", "app", "block", "f1"));
        assertNull(video.createPlatform("Unknown", "app", "block", "f1"));
        assertNull(video.getPlatform("Unknown", "f1"));

        // No interstitial, native, splash or feed adapter is bundled, so none is offered or built.
        assertEquals("", InterstitialPlatformFactory.getInstance().getPlatformList());
        assertNull(InterstitialPlatformFactory.getInstance().createPlatform("GDT-1", "app", "slot", "r"));
        assertEquals("", NativePlatformFactory.getInstance().getPlatformList());
        assertNull(NativePlatformFactory.getInstance().createPlatform("GDT-1", "app", "slot", "r"));
        assertEquals("", SplashPlatformFactory.getInstance().getPlatformList());
        assertNull(SplashPlatformFactory.getInstance().createPlatform("GDT", "slot", "type", "s"));
        assertEquals("", FeedPlatformFactory.getInstance().getPlatformList());
        assertNull(FeedPlatformFactory.getInstance().getPlatform("Toutiao", "app", "slot", "p"));
    }
}
