package com.valretix.adutil.network;

import com.valretix.ValretixAdsError;

import java.util.Map;

/**
 * Callbacks of a config request made by {@link RangeDownloadManager#getConfig}.
 */
public interface AdRequestStateListener {

    void onRequestStart();

    /**
     * @param map the parsed config: the entries of {@link RangeDownloadManager#parseMediationConfig}
     *            for aggregation config, or the raw ADX json under "AdData"
     */
    void onRequestSuccess(int adType, Map<String, Object> map);

    void onRequestFailed(int adType, ValretixAdsError adsError);
}
