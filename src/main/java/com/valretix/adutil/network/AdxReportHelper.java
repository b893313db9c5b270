package com.valretix.adutil.network;

import com.valretix.adutil.parser.AdData.AdInfo;

/**
 * Reports of ADX (house ad) events, sent through {@link ReportHelper}.
 */
public class AdxReportHelper {

    /** The ADX ad source. */
    private static final int SSP_TYPE_ADX = 1;
    private static final String ADX_DSP_ID = "Adx";

    /**
     * Marks the builder as an ADX report of the given ad type.
     */
    public static ReportHelper.Builder addExtraInfo(int adType, ReportHelper.Builder builder) {
        return builder.setSspType(SSP_TYPE_ADX)
                .setAdType(adType)
                .setDspId(ADX_DSP_ID);
    }

    /**
     * Reports an event of the ad, for its own block id.
     */
    public static void report(AdInfo info, String eventType) {
        report(info, info.getpBlockId(), eventType);
    }

    /**
     * Reports an event of the ad for the given block id.
     */
    public static void report(AdInfo info, String blockId, String eventType) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setBlockId(blockId)
                .setEventType(eventType);
        ReportHelper.getInstance().postReport(addExtraInfo(info.getpAdType(), builder));
    }
}
