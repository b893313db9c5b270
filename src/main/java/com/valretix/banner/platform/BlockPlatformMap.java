/*
 * Keeps a two-way index from slot id to platform ids and from platform id to platform object, so
 * one object can be shared by several slots. putPlatform stores an object only the first time its
 * id appears, and always adds the slot link. removeRelationship drops a single link, while
 * removePlatform drops the platform from every slot and then the object itself. The getters return
 * new sets, so callers may change them without affecting the maps.
 */
package com.valretix.banner.platform;

import android.support.annotation.NonNull;

import com.valretix.common.utils.AdLogger;
import com.valretix.platform.core.IPlatform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 广告位ID --- 广告平台 映射关系维护类
 */
public class BlockPlatformMap<Platform extends IPlatform> {

    private static final String TAG = "ValretixAds_BlockPlatformMap";

    private Map<String /* 广告位ID */, Set<String> /* 平台ID */> blockPlatformIds = new HashMap<>();
    private Map<String /* 平台ID */, Platform /* 广告平台 */> platformsById = new HashMap<>();

    public boolean containBlock(String blockId) {
        // Stays true for a slot whose link set has become empty after removals.
        return blockPlatformIds.keySet().contains(blockId);
    }

    public Set<String> getAllOurBlockIds() {
        return new HashSet<>(blockPlatformIds.keySet());
    }

    public Set<Platform> getAllPlatforms() {
        return new HashSet<>(platformsById.values());
    }

    public Platform getPlatformById(String platformId) {
        return platformsById.get(platformId);
    }

    /**
     * 根据广告位ID，获取所有的关联平台ID
     *
     * @param ourBlockId 广告位ID
     */
    public Set<String> getPlatformIdsCopy(String ourBlockId) {
        Set<String> platformSet = new HashSet<>();
        // An unknown slot yields an empty set rather than null.
        if (blockPlatformIds.get(ourBlockId) != null) {
            platformSet.addAll(blockPlatformIds.get(ourBlockId));
        }
        return platformSet;
    }

    /**
     * 根据广告位ID，获取所有的关联平台
     *
     * @param ourBlockId 广告位ID
     */
    public Set<Platform> getPlatforms(@NonNull String ourBlockId) {
        // A fresh set, so one object linked under several ids would appear only once.
        Set<Platform> result = new HashSet<>();
        Set<String> platformIds = blockPlatformIds.get(ourBlockId);
        if (blockPlatformIds.get(ourBlockId) != null) {
            for (String id : platformIds) {
                // Skips ids whose platform was removed by removePlatform.
                if (platformsById.get(id) != null) {
                    result.add(platformsById.get(id));
                }
            }
        }
        return result;
    }

    /**
     * 设置平台广告位与平台的映射关系，用于缓存平台对象
     *
     * @param ourBlockId 广告位ID
     * @param platform   平台对象
     */
    public void putPlatform(String ourBlockId, @NonNull Platform platform) {
        // The first object stored under an id wins. A later object with the same id is not stored,
        // so the slot link resolves to the earlier object.
        if (platformsById.get(platform.getId()) == null) {
            platformsById.put(platform.getId(), platform);
        } else {
            AdLogger.d(TAG, platform.getId() + " was been created");
        }

        if (blockPlatformIds.get(ourBlockId) == null) {
            blockPlatformIds.put(ourBlockId, new HashSet<String>());
        }
        blockPlatformIds.get(ourBlockId).add(platform.getId());
    }

    /**
     * 移除平台与所有广告位的关联关系，并清空平台缓存
     *
     * @param platform 平台对象
     */
    public void removePlatform(Platform platform) {
        // removeRelationship changes only the value sets, not the keys, so iterating the key set
        // here is unaffected.
        for (String ourId : blockPlatformIds.keySet()) {
            removeRelationship(ourId, platform.getId());
        }
        platformsById.remove(platform.getId());
    }

    /**
     * 删除广告位ID与平台ID的引用关系
     *
     * @param ourBlockId 广告位ID
     * @param platformId 平台ID
     */
    public void removeRelationship(String ourBlockId, String platformId) {
        Set<String> ids = blockPlatformIds.get(ourBlockId);
        // An unknown slot is ignored, and an emptied set is left in place.
        if (ids != null) {
            ids.remove(platformId);
        }
    }
}
