/*
 * A process-wide static store; a second put for the same unit id replaces the earlier handler, and
 * nothing here removes entries.
 */
package com.ak.torch.videoplayer;

import com.ak.torch.action.AdActionHandler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频广告的处理器，按广告的缓存 key（unit id）保存：AdBridge 创建时放入，PlayerBridge 创建播放器时取出。
 */
public final class VideoAdCache {
    /**
     * ConcurrentHashMap rejects null: a null unit id or handler throws NullPointerException.
     */
    private static final ConcurrentHashMap<String, AdActionHandler> handlers = new ConcurrentHashMap<>();

    public static void put(String unitId, AdActionHandler handler) {
        handlers.put(unitId, handler);
    }

    /**
     * 没有时为 null。
     */
    public static AdActionHandler get(String unitId) {
        return handlers.get(unitId);
    }
}
