/*
 * Holds the banner platform objects of each ad slot, creates them from configuration, and enforces
 * per-platform daily show limits. createPlatforms reuses an existing platform when the id built
 * from the app key and third-party block id matches. It records each platform's limit in memory
 * and drops slot links that are no longer configured. getNoBindPlatforms and getReadyPlatforms
 * filter a slot's platforms by binding state, load status and show limit. The persisted count and
 * day stamp that checkShowLimit reads are written by increaseShowCount through PrefUtil.
 */
package com.valretix.banner.platform;

import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.banner.bean.BannerExtraParams;
import com.valretix.banner.bean.BannerPlatformBean;
import com.valretix.common.utils.AdLogger;
import com.valretix.common.utils.PrefUtil;
import com.valretix.factory.BannerPlatformFactory;
import com.valretix.platform.banner.BaseBannerPlatform;
import com.valretix.platform.core.PlatformStatusListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BannerPlatformContainer {

    private static final String TAG = "ValretixAds_BannerPlatformContainer";

    /**
     * Shared by every slot; one platform object can be linked to several slot ids.
     */
    private BlockPlatformMap<BaseBannerPlatform> platformMap = new BlockPlatformMap<>();
    /**
     * Keyed by platform id and held only in memory; the latest createPlatforms call that includes
     * a platform sets its limit.
     */
    private Map<String, Integer> showLimits = new HashMap<>();

    /**
     * Encodes the date as year*10000+month*100+day with a zero-based month, e.g. 5 March 2026 gives
     * 20260205; values only grow, also across a new year.
     */
    private int currentDayKey() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return calendar.get(Calendar.YEAR) * 10000 + month * 100 + day;
    }

    private String generatePlatformId(String adKey, String blockId) {
        // Null parts become empty strings so that generateId always receives non-null arguments.
        if (adKey == null) {
            adKey = "";
        }
        if (blockId == null) {
            blockId = "";
        }
        // createPlatforms reuses a platform only when this id equals the platform.getId() value
        // that putPlatform stored.
        return BaseBannerPlatform.generateId(adKey, blockId);
    }

    private boolean checkShowLimit(String id) {
        Integer maxLimit = showLimits.get(id);

        // A platform with no recorded limit is never showable, and this is logged as an error.
        if (maxLimit == null) {
            AdLogger.e(TAG, "No showLimit config [id=" + id + "]");
            return false;
        }

        // With the no-limit sentinel, counting and PrefUtil are skipped entirely.
        if (maxLimit == BannerPlatformBean.SHOW_NO_LIMIT) {
            return true;
        }

        // The stored stamp is not updated here, only by increaseShowCount. For example, with stamp
        // 20260204 and today 20260205, the count is reset to 0 on every check until the next show.
        if (isNewDay(id)) {
            PrefUtil.putInt(showCountKey(id), 0);
        }

        // With maxLimit 3, counts 0, 1 and 2 pass and 3 fails.
        boolean isPass = PrefUtil.getInt(showCountKey(id), 0) < maxLimit;
        if (!isPass) {
            // Event 1706 is reported against the slot this platform is locked to.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setBlockId(getPlatform(id).getLockOurBlockId())
                    .setEventType("1706");
            ReportHelper.getInstance().reportBanner(builder);
            AdLogger.i(TAG, "Platform showLimit no pass [id=" + id + "]");
        }
        return isPass;
    }

    private boolean isNewDay(String id) {
        // A platform never shown has no stamp, reads 0, and so always counts as a new day.
        return currentDayKey() > PrefUtil.getInt(showTimeKey(id), 0);
    }

    private String showCountKey(String id) {
        // Both keys are the platform id plus a fixed suffix, so counts persist across app runs
        // through PrefUtil.
        return id + "ShowCount";
    }

    private String showTimeKey(String id) {
        return id + "TimeKey";
    }

    public void bind(String ourBlockId, String platformId) {
        BaseBannerPlatform target = platformMap.getPlatformById(platformId);
        // Binds only a platform that exists, is linked to this slot and is currently unbound;
        // otherwise it only logs.
        if (target != null && platformMap.getPlatformIdsCopy(ourBlockId).contains(platformId) && target.isNoBind()) {
            target.bind(ourBlockId);
        } else {
            AdLogger.w(TAG, "Can't bind " + platformId);
        }
    }

    /**
     * 判定广告位是否已创建平台
     */
    public boolean containBlock(String blockId) {
        return platformMap.containBlock(blockId);
    }

    /**
     * 根据配置创建对应的 Platform 对象，并且建立与广告位ID的映射关系。
     *
     * @param blockId         广告位ID
     * @param platformBeanSet 平台配置bean
     */
    public void createPlatforms(String blockId, Set<BannerPlatformBean> platformBeanSet) {
        // A null or empty blockId or a null set returns silently, and an empty set returns with a
        // log. Existing links are kept in both cases.
        if (TextUtils.isEmpty(blockId) || platformBeanSet == null) {
            return;
        }
        if (platformBeanSet.isEmpty()) {
            AdLogger.i(TAG, "There is no configuration information that can be used to create platforms");
            return;
        }

        BannerExtraParams extraParams = new BannerExtraParams();

        // A copy, so removing ids from it while looping leaves the map unchanged.
        Set<String> oldPlatformIds = platformMap.getPlatformIdsCopy(blockId);
        for (BannerPlatformBean platformBean : platformBeanSet) {
            String name = platformBean.getThirdName();
            String appKey = platformBean.getThirdAppKey();
            String appSecret = platformBean.getThirdAppSecret();
            String id = platformBean.getThirdBlockId();

            // Reuses a platform already created for any slot under the same generated id.
            BaseBannerPlatform platform = platformMap.getPlatformById(generatePlatformId(appKey, id));
            if (platform == null) {
                // 工厂生成 Platform 对象
                platform = BannerPlatformFactory.get().createBanner(name, appKey, appSecret, id);
                if (platform == null) {
                    AdLogger.w(TAG, "Can't create platform " + name);
                    // A platform the factory cannot create gets no limit and no link.
                    continue;
                }
                // The interval is only set on newly created platforms; reused ones keep the
                // parameters they already have.
                extraParams.setInterval(platformBean.getInterval());
                platform.setExtraParams(extraParams);
            }

            // 新的数据包含旧的数据，删除未被覆盖的旧数据，也即失效的数据
            oldPlatformIds.remove(platform.getId());

            // 保留 ShowLimit 字段，用于展示次数的控制
            showLimits.put(platform.getId(), platformBean.getShowLimit());

            // If the id is already present, putPlatform keeps the existing object and only adds
            // the link.
            platformMap.putPlatform(blockId, platform);
        }

        // 删除失效的广告位与平台的映射关系
        for (String invalidPlatformId : oldPlatformIds) {
            // Only the link is removed; the platform object and its limit remain for other slots.
            platformMap.removeRelationship(blockId, invalidPlatformId);
        }
    }

    /**
     * 获取未绑定的平台
     */
    public Set<BaseBannerPlatform> getNoBindPlatforms(String ourBlockId) {
        Set<BaseBannerPlatform> platformSet = getPlatforms(ourBlockId);
        Set<BaseBannerPlatform> noBindPlatforms = new HashSet<>();
        for (BaseBannerPlatform platform : platformSet) {
            // 1、绑定标识为false；
            // 2、绑定标识为true，但绑定的是当前广告位，且平台show的限制条件符合；
            if (platform.isNoBind() || (platform.isBindByBlock(ourBlockId) && checkShowLimit(platform.getId()))) {
                noBindPlatforms.add(platform);
            } else {
                AdLogger.d(TAG, platform.getId() + " had already been bind");
            }
        }
        return noBindPlatforms;
    }

    /**
     * 通过平台Id获取平台对象
     */
    public BaseBannerPlatform getPlatform(String platformId) {
        return platformMap.getPlatformById(platformId);
    }

    /**
     * 获取指定platformId的Platform class名称
     */
    public String getPlatformClassName(String platformId) {
        BaseBannerPlatform platform = platformMap.getPlatformById(platformId);
        // Returns an empty string for an unknown id.
        return platform == null ? "" : platform.getClass().getSimpleName();
    }

    /**
     * 根据广告位Id, 获取所有的关联平台
     *
     * @param blockId 广告位Id
     */
    public Set<BaseBannerPlatform> getPlatforms(String blockId) {
        return platformMap.getPlatforms(blockId);
    }

    /**
     * 获取就绪的平台，可以进行展示的平台
     */
    public Set<BaseBannerPlatform> getReadyPlatforms(String ourBlockId) {
        Set<BaseBannerPlatform> platformSet = getPlatforms(ourBlockId);
        Set<BaseBannerPlatform> readyPlatforms = new HashSet<>();
        for (BaseBannerPlatform platform : platformSet) {
            // checkShowLimit comes last, so event 1706 is only reported for platforms that are
            // otherwise ready.
            if (platform.isBindByBlock(ourBlockId)
                    && platform.getStatus() == PlatformStatusListener.LOAD_SUCCESS
                    && checkShowLimit(platform.getId())) {
                readyPlatforms.add(platform);
            }
        }
        return readyPlatforms;
    }

    /**
     * 展示次数+1
     *
     * @param id 平台id
     */
    public void increaseShowCount(String id) {
        Integer limit = showLimits.get(id);
        // Does nothing for platforms that are unconfigured or unlimited.
        if (limit == null || limit == BannerPlatformBean.SHOW_NO_LIMIT) {
            return;
        }

        // The stamp is written first, so the next isNewDay compares against today.
        PrefUtil.putInt(showTimeKey(id), currentDayKey());

        int currentCount = PrefUtil.getInt(showCountKey(id), 0);
        // For example, count 2 becomes 3; with limit 3, checkShowLimit fails until the day key
        // grows.
        PrefUtil.putInt(showCountKey(id), currentCount + 1);
    }

    public void unbind(String id) {
        // Unbinds by platform id without checking which slot holds it.
        BaseBannerPlatform target = platformMap.getPlatformById(id);
        if (target != null) {
            target.unbind();
        } else {
            AdLogger.w(TAG, "platform is null");
        }
    }

}
