/*
 * Drives banner loading and showing for ad slots on top of the platform container and the listener
 * receiver. parseBlockConfig must run for a slot first: it creates the slot's platforms and a
 * selection strategy for the slot's strategy type, and loadAd rejects slots with no platform
 * links. loadAd binds each available platform to the slot, registers one combined load receiver
 * and starts every load. chooseAndShow picks a ready platform with the Prior strategy, falling
 * back to Normal, and registers a show receiver before showing. As a status subscriber, it unbinds
 * platforms on load failure, show failure or close, and counts successful shows toward the daily
 * limit.
 */
package com.valretix.banner.platform;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.valretix.ValretixBannerAd;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.utils.CheckPlugin;
import com.valretix.banner.bean.BannerPlatformBean;
import com.valretix.banner.strategy.BannerChooseStrategy;
import com.valretix.banner.strategy.StrategyType;
import com.valretix.common.utils.AdLogger;
import com.valretix.common.utils.ContextUtil;
import com.valretix.core.SdkContext;
import com.valretix.factory.BannerPlatformFactory;
import com.valretix.platform.banner.BaseBannerPlatform;
import com.valretix.platform.core.PlatformStatusListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BannerPlatformProcessor implements PlatformStatusListener.IReceiver {

    private static final String TAG = "ValretixAds_BannerPlatformProcessor";

    private BannerPlatformContainer platformContainer;
    private BannerListenerReceiver listenerReceiver;
    /**
     * Keyed by strategy type and shared across slots; each parseBlockConfig call refreshes the
     * strategy for its type with that slot's platform set.
     */
    private Map<StrategyType, BannerChooseStrategy.Strategy> strategies = new HashMap<>();
    /**
     * Slot ids already parsed; nothing here ever removes an entry.
     */
    private Set<String> parsedBlockIds = new HashSet<>();

    public BannerPlatformProcessor(BannerPlatformContainer platformContainer, BannerListenerReceiver listenerReceiver) {
        this.platformContainer = platformContainer;
        this.listenerReceiver = listenerReceiver;
        PlatformStatusListener.get().subscribe(this);
    }

    private boolean hasNetworkError() {
        // A missing application context counts as no network error, so loading goes ahead.
        if (SdkContext.sApplicationContext == null) {
            AdLogger.e(TAG, "SdkContext.sApplicationContext is null!!");
            return false;
        }
        if (!ContextUtil.isNetworkConnected(SdkContext.sApplicationContext)) {
            AdLogger.w(TAG, "Network connection failed");
            // Event 1703 is reported without a block id.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("1703");
            ReportHelper.getInstance().reportBanner(builder);
            return true;
        }
        return false;
    }

    public void chooseAndShow(@NonNull String blockId, @NonNull ViewGroup adContainer,
                              @NonNull Activity activity, @NonNull ValretixBannerAd.AdInteractionListener listener) {
        Set<BaseBannerPlatform> readyPlatformSet = platformContainer.getReadyPlatforms(blockId);
        if (readyPlatformSet.isEmpty()) {
            AdLogger.w(TAG, "You can't call show() because no platform is ready, [blockId = " + blockId + "]");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setBlockId(blockId).setEventType("1702");
            ReportHelper.getInstance().reportBanner(builder);
            listener.onAdError(blockId, 1001, "No AD ready.");
            return;
        }

        BaseBannerPlatform platform = null;
        // Normal is tried only when no Prior strategy exists or Prior chooses nothing.
        BannerChooseStrategy.Strategy priorStrategy = strategies.get(StrategyType.Prior);
        if (priorStrategy != null) {
            platform = priorStrategy.choose(readyPlatformSet);
        }
        BannerChooseStrategy.Strategy normalStrategy = strategies.get(StrategyType.Normal);
        if (platform == null && normalStrategy != null) {
            platform = normalStrategy.choose(readyPlatformSet);
        }

        if (platform != null) {
            AdLogger.i(TAG, "choose platform : " + platform.getClass().getSimpleName());
            // Registered before show(), so any status the platform reports for this show reaches
            // this listener.
            listenerReceiver.registerShowReceiver(platform.getId(), blockId, listener);
            platform.show(adContainer, activity);
        } else {
            // Reached when neither strategy exists or neither picks a platform.
            listener.onAdError(blockId, 1001, "No AD ready.");
            AdLogger.w(TAG, "No ad can be chosen");
        }
    }

    public String getSDKList() {
        return BannerPlatformFactory.get().getAdsList();
    }

    public boolean isParse(String blockId) {
        return parsedBlockIds.contains(blockId);
    }

    public boolean isReady(String blockId) {
        return !platformContainer.getReadyPlatforms(blockId).isEmpty();
    }

    public void loadAd(String blockId, Activity activity, @NonNull ValretixBannerAd.AdLoadListener listener) {
        // Rejects a slot with no platform links, including one whose createPlatforms call returned
        // early on an empty or null set.
        if (!platformContainer.containBlock(blockId)) {
            listener.onAdLoadFailed(blockId, 4001, "Unknown blockId[" + blockId + "]");
            return;
        }
        if (hasNetworkError()) {
            listener.onAdLoadFailed(blockId, 3002, "Network disconnect");
            return;
        }
        // Includes platforms already bound to this slot and within their limit, so a repeated
        // loadAd loads them again.
        Set<BaseBannerPlatform> noLockAdPlatforms = platformContainer.getNoBindPlatforms(blockId);
        if (noLockAdPlatforms.isEmpty()) {
            AdLogger.w(TAG, "All of the platforms resource have been locked or the block [" + blockId + "] configure nothing.");
            listener.onAdLoadFailed(blockId, 1001, "No AD ready.");
            return;
        }

        // The count equals the number of platforms about to load, so the failure callback fires
        // only after each of them has failed. It replaces any earlier load receiver for the slot.
        listenerReceiver.registerLoadReceiver(blockId, listener, noLockAdPlatforms.size());
        for (BaseBannerPlatform platform : noLockAdPlatforms) {
            AdLogger.i(TAG, "load " + platform.getClass().getSimpleName());
            // bind only logs for a platform that is already bound, such as one already bound to
            // this slot, and load still runs.
            platformContainer.bind(blockId, platform.getId());
            platform.load(activity);
        }
    }

    /**
     * 解析广告位配置并创建平台
     *
     * @param blockId         广告位ID
     * @param strategyType    广告位描述的策略类型
     * @param platformBeanSet 平台信息bean
     * @param forceRefresh    是否无视当前缓存的配置信息，强制更新
     */
    public void parseBlockConfig(String blockId,
                                 StrategyType strategyType,
                                 Set<BannerPlatformBean> platformBeanSet,
                                 boolean forceRefresh) {
        // A parsed slot is skipped unless forceRefresh is set.
        if (!forceRefresh && isParse(blockId)) {
            return;
        }

        AdLogger.i(TAG, "Create platforms [type = " + strategyType + "]");

        // 为特定类型创建选择器
        if (strategies.get(strategyType) == null) {
            strategies.put(strategyType, BannerChooseStrategy.Factory.crateStrategy(strategyType));
        }

        // 刷新选择器配置
        strategies.get(strategyType).refreshConfig(platformBeanSet);

        // 创建 platforms，将对应广告位的 platform 和广告位 ID 建立关联关系
        platformContainer.createPlatforms(blockId, platformBeanSet);

        // The slot is marked parsed even when createPlatforms returned early, so later calls
        // without forceRefresh skip it and loadAd reports 4001.
        parsedBlockIds.add(blockId);
    }

    @Override
    public void receiveLoadStatus(PlatformStatusListener.StatusBean statusBean) {
        // 平台加载状态回调
        String platformId = statusBean.getPlatformId();
        String blockId = statusBean.getOurBlockId();
        BaseBannerPlatform platform = platformContainer.getPlatform(platformId);
        switch (statusBean.getLifeCode()) {
            case PlatformStatusListener.LOAD_START:
                CheckPlugin.get().reportCache(platform, "加载");
                break;
            case PlatformStatusListener.LOAD_SUCCESS:
                CheckPlugin.get().reportCache(platform, "就绪");
                break;
            case PlatformStatusListener.LOAD_FAILED:
                CheckPlugin.get().reportCache(platform, "失败", statusBean.getMsg());
                AdLogger.d(TAG, "unbind " + blockId + " " + platformId);
                // Unbinding after a failed load frees the platform for the next loadAd of any
                // slot.
                platformContainer.unbind(platformId);
                break;
        }
    }

    @Override
    public void receiveShowStatus(PlatformStatusListener.StatusBean statusBean) {
        // 平台展示状态回调
        switch (statusBean.getLifeCode()) {
            case PlatformStatusListener.SHOW_SUCCESS:
                // increaseShowCount ignores platforms that are unconfigured or unlimited.
                platformContainer.increaseShowCount(statusBean.getPlatformId());
                break;
            case PlatformStatusListener.SHOW_FAILED:
            // SHOW_FAILED falls through to CLOSED, so both unbind the platform, and the slot must
            // load again before it is ready.
            case PlatformStatusListener.CLOSED:
                AdLogger.d(TAG, "unbind " + statusBean.getOurBlockId() + " " + statusBean.getPlatformId());
                platformContainer.unbind(statusBean.getPlatformId());
                break;
        }
    }

    /**
     * 根据广告位配置释放资源
     *
     * @param ourBlockId 广告位ID
     */
    public void releaseAdResource(String ourBlockId) {
        Set<BaseBannerPlatform> platforms = platformContainer.getPlatforms(ourBlockId);
        // Unbinds every platform linked to this slot, without checking which slot each one is
        // bound to.
        for (BaseBannerPlatform platform : platforms) {
            platform.unbind();
        }
    }

}
