package com.valretix.platform.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.banner.bean.BannerExtraParams;
import com.valretix.common.utils.AdLogger;
import com.valretix.platform.core.IPlatform;
import com.valretix.platform.core.PlatformStatusListener;

/**
 * Base of the banner adapters. BannerPlatformFactory builds them through the public
 * (String appKey, String appSecret, String blockId) constructor. A platform is bound to one of
 * our block ids while it loads and shows; its status is the last life code it reported
 * (10 loading, 11 loaded, 12 load failed, 13 displayed, 14 show failed, 15 clicked, 16 closed).
 */
public abstract class BaseBannerPlatform implements IPlatform {
    private static final String TAG = "ValretixAds_BaseBannerPlatform";

    protected String appKey;
    protected String appSecret;
    protected String blockId;
    protected BannerExtraParams extraParams;

    private String lockOurBlockId;
    private int status;

    public BaseBannerPlatform(String appKey, String appSecret, String blockId) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.blockId = blockId;
    }

    /**
     * Id of a platform from its third-party app key and block id; null parts count as empty.
     */
    public static String generateId(String appKey, String blockId) {
        return (appKey == null ? "" : appKey) + "_" + (blockId == null ? "" : blockId);
    }

    @Override
    public String getId() {
        return generateId(appKey, blockId);
    }

    public void setExtraParams(BannerExtraParams extraParams) {
        this.extraParams = extraParams;
    }

    public int getStatus() {
        return status;
    }

    public String getLockOurBlockId() {
        return lockOurBlockId;
    }

    public boolean isNoBind() {
        return TextUtils.isEmpty(lockOurBlockId);
    }

    public boolean isBindByBlock(String ourBlockId) {
        return !isNoBind() && lockOurBlockId.equals(ourBlockId);
    }

    public void bind(String ourBlockId) {
        lockOurBlockId = ourBlockId;
    }

    public void unbind() {
        lockOurBlockId = null;
    }

    public abstract void load(Activity activity);

    public abstract void show(ViewGroup adContainer, Activity activity);

    /**
     * Records the life code as the status and posts it, with the bound block id, to
     * PlatformStatusListener.
     */
    protected void notifyStatus(int lifeCode, String msg) {
        status = lifeCode;
        AdLogger.d(TAG, getId() + " status " + lifeCode + (msg == null ? "" : " " + msg));
        PlatformStatusListener.get().notifyStatus(
                new PlatformStatusListener.StatusBean(getId(), lockOurBlockId, lifeCode, msg));
    }
}
