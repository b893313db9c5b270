package com.valretix.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valretix.core.SdkContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ImpressionCacheTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SdkContext.init(context, "appkey1");
        restart();
    }

    /** Forgets the in-memory instances, as a new process would; the cache files stay. */
    private static void restart() throws Exception {
        Field instance = ImpressionCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field instances = DataCache.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    @Test
    public void countsAndValuesAreKeptAcrossARestart() throws Exception {
        ImpressionCache cache = ImpressionCache.get();
        cache.saveBlockShowNum("banner_home", 3);
        cache.saveBlockShowNum("banner_Aa", 7);
        cache.savePlatformShowNum("banner_home", "GDT", 2);
        cache.put("sync_time", "12345");
        cache.put("platforms", new ArrayList<>(Arrays.asList("GDT", "Aliyun")), 60);

        restart();
        ImpressionCache again = ImpressionCache.get();
        assertEquals(3, again.getBlockShowNum("banner_home"));
        assertEquals(2, again.getPlatformShowNum("banner_home", "GDT"));
        assertEquals(0, again.getBlockShowNum("banner_other"));
        // "Aa" and "BB" have the same hash code; each block keeps its own count
        assertEquals(7, again.getBlockShowNum("banner_Aa"));
        assertEquals(0, again.getBlockShowNum("banner_BB"));
        assertEquals(0, again.getPlatformShowNum("banner_home", "Aliyun"));
        assertEquals("12345", again.getString("sync_time"));
        ArrayList<String> platforms = again.get("platforms");
        assertEquals(Arrays.asList("GDT", "Aliyun"), platforms);
    }

    @Test
    public void keyedValuesExpireAfterTheirSecondsAndCountsAtMidnight() throws Exception {
        ImpressionCache cache = ImpressionCache.get();
        cache.put("short", "v", 1);
        cache.saveBlockShowNum("banner_home", 1);
        Thread.sleep(1100);
        assertNull(cache.getString("short"));
        assertEquals(1, cache.getBlockShowNum("banner_home"));

        // the count's file starts with its expiry time: the next local midnight
        File file = new File(new File(context.getCacheDir(), "DataCache"),
                UUID.nameUUIDFromBytes("__ad_impressions_banner_home".getBytes(StandardCharsets.UTF_8)).toString());
        long expiry;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            expiry = in.readLong();
        }
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertTrue("expiry " + expiry, Math.abs(midnight.getTimeInMillis() - expiry) < 3000);
    }
}
