package com.valretix.core.helper;

import android.text.TextUtils;

import com.valretix.adutil.parser.ShowLimit;
import com.valretix.common.utils.AdLogger;
import com.valretix.core.cache.ImpressionCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps today's impression count per block key. The counts live in ImpressionCache, which
 * resets them at midnight; this helper tracks which keys the config declared.
 */
public class ShowLimitHelper {
    private static final String LOG_TAG = "ValretixAds_ShowLimitHelper";
    private static final Map<String, ShowLimit> showLimits = new HashMap<>();

    /**
     * Registers the key with today's count from the cache. Empty keys are ignored.
     */
    public static synchronized void syncShowLimit(String blockId) {
        if (TextUtils.isEmpty(blockId)) {
            return;
        }
        remember(blockId, ImpressionCache.get().getBlockShowNum(blockId));
    }

    /**
     * @return today's count for a synced key, or null when the key was never synced or is empty
     */
    public static synchronized ShowLimit getShowLimit(String blockId) {
        if (TextUtils.isEmpty(blockId)) {
            return null;
        }
        ShowLimit showLimit = showLimits.get(blockId);
        if (showLimit != null) {
            showLimit.setImpression(ImpressionCache.get().getBlockShowNum(blockId));
        }
        return showLimit;
    }

    /**
     * Counts one more impression for the key.
     */
    public static synchronized void updateShowLimit(String blockId) {
        if (TextUtils.isEmpty(blockId)) {
            return;
        }
        int impression = ImpressionCache.get().getBlockShowNum(blockId) + 1;
        ImpressionCache.get().saveBlockShowNum(blockId, impression);
        remember(blockId, impression);
        AdLogger.d(LOG_TAG, "updateShowLimit [blockId=" + blockId + ", impression=" + impression + "]");
    }

    private static void remember(String blockId, int impression) {
        ShowLimit showLimit = showLimits.get(blockId);
        if (showLimit == null) {
            showLimits.put(blockId, new ShowLimit(blockId, impression));
        } else {
            showLimit.setImpression(impression);
        }
    }
}
