/*
 * Keeps daily impression counters for ad blocks and for block and platform pairs in a DataCache,
 * and also passes plain string and Serializable values through to that cache. A lazily created
 * singleton reads the application context from SdkContext once. If that context is null at that
 * moment, cache stays null and every method quietly returns 0, an empty string or null, or does
 * nothing. Counters are written with a lifetime equal to the seconds left until the next local
 * midnight, so each count reads 0 again on the next day.
 */
package com.valretix.core.cache;

import android.content.Context;
import android.text.TextUtils;

import com.valretix.core.SdkContext;

import java.io.Serializable;
import java.util.Calendar;

public class ImpressionCache {
    private static ImpressionCache instance;
    private DataCache cache;
    //缓存容量
    private static long cacheSize = 5 * 1024 * 1024;
    //缓存条目数
    private static int cacheCount = 100;

    private static final String impressionKeyPrefix = "__ad_impressions_";

    private ImpressionCache() {
        Context context = SdkContext.sApplicationContext;
        if (context != null) {
            cache = DataCache.get(context, cacheSize, cacheCount);
        }
    }

    /**
     * Builds tomorrow's date at 00:00:00.000 in the default time zone and subtracts the current
     * time. For example, at 23:00:00 it returns 3600. Integer division drops any leftover
     * milliseconds.
     */
    private int secondsUntilMidnight(){
        // 获取明天零点的时间
        Calendar midnight = Calendar.getInstance();
        // Calendar.add carries into month and year, so on the last day of a month or year this
        // still gives the first day of the next one.
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set( Calendar. HOUR_OF_DAY , 0 );
        midnight.set( Calendar. SECOND , 0 );
        midnight.set( Calendar. MINUTE , 0 );
        midnight.set( Calendar. MILLISECOND , 0 );
        // 计算时间差（以毫秒为单位）
        long differenceInMillis = midnight.getTimeInMillis() - System.currentTimeMillis();
        // 将时间差转换为秒
        return (int) (differenceInMillis / 1000);
    }

    /**
     * The constructor runs at most once, so a cache that was null at creation is never retried
     * later.
     */
    public static ImpressionCache get() {
        if (instance == null) {
            synchronized (ImpressionCache.class) {
                if (instance == null) {
                    instance = new ImpressionCache();
                }
            }
        }
        return instance;
    }

    public int getBlockShowNum(String blockId) {
        if (TextUtils.isEmpty(blockId) || cache == null) {
            return 0;
        }
        // The key is the prefix plus the block id. The cast expects the Integer that
        // saveBlockShowNum stores.
        Object object = cache.getAsObject(impressionKeyPrefix + blockId);
        if (object != null) {
            return (Integer) object;
        }
        return 0;
    }

    public void saveBlockShowNum(String blockId, int showNum) {
        if (TextUtils.isEmpty(blockId) || cache == null) {
            return;
        }
        // The entry expires at midnight, so getBlockShowNum falls back to 0 for the new day.
        int time = secondsUntilMidnight();
        cache.put(impressionKeyPrefix + blockId, Integer.valueOf(showNum), time);
    }

    public int getPlatformShowNum(String blockId, String platformName) {
        if (TextUtils.isEmpty(blockId) || TextUtils.isEmpty(platformName) || cache == null) {
            return 0;
        }
        // The platform key appends the platform name straight after the block id, with no
        // separator.
        Object object = cache.getAsObject(impressionKeyPrefix + blockId + platformName);
        if (object != null) {
            return (Integer) object;
        }
        return 0;
    }

    public void savePlatformShowNum(String blockId, String platformName, int showNum) {
        if (TextUtils.isEmpty(blockId) || TextUtils.isEmpty(platformName) || cache == null) {
            return;
        }
        // The same midnight expiry as the block counter applies, so block and platform counts
        // reset together.
        int time = secondsUntilMidnight();
        cache.put(impressionKeyPrefix + blockId + platformName, Integer.valueOf(showNum), time);
    }

    /**
     * The empty string is returned only when cache is null; a missing key gives whatever
     * DataCache.getAsString returns.
     */
    public String getString(String key) {
        if (cache != null) {
            return cache.getAsString(key);
        } else {
            return "";
        }
    }

    public void put(String key, String value) {
        if (cache != null) {
            cache.put(key, value);
        }
    }

    public void put(String key, String value, int seconds) {
        if (cache != null) {
            cache.put(key, value, seconds);
        }
    }

    /**
     * The cast is unchecked, so a type mismatch only shows up as a ClassCastException where the
     * caller assigns the result.
     */
    public <T extends Serializable> T get(String key) {
        if (cache != null) {
            return (T) cache.getAsObject(key);
        } else {
            return null;
        }
    }

    public void put(String key, Serializable value) {
        if (cache != null) {
            cache.put(key, value);
        }
    }

    public void put(String key, Serializable value, int seconds) {
        if (cache != null) {
            cache.put(key, value, seconds);
        }
    }
}
