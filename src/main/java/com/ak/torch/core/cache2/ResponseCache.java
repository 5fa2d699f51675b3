/*
 * Caches ads by ad id in a static in-memory map, and mirrors each one as a JSON text file named by
 * that id under the ad bean directory. getEntry checks memory first, then reads the file and
 * rebuilds the ad through CacheKeyUtil.parseEntry. parseEntry takes the ad type from the key's
 * first two characters, so disk lookups work only for ids in buildKey's format. updateCache swaps
 * an entry already in memory and saves anything else to disk.
 */
package com.ak.torch.core.cache2;

import android.text.TextUtils;

import com.ak.file.FileUtils;
import com.ak.torch.config.CachePaths;
import com.ak.torch.model.TorchAd;
import com.ak.util.date.DateUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存網絡緩存。支持內存和磁盤。
 */
public class ResponseCache {

    /**
     * This map is static, so all callers in the process share it.
     */
    private static ConcurrentHashMap memoryCache = new ConcurrentHashMap<>();

    /**
     * 增加內存中的緩存記錄。
     *
     * @param ad 廣告實體
     */
    public static void putMemory(TorchAd ad) {
        if (ad != null) {
            // ConcurrentHashMap rejects null keys, so an ad whose id is null throws here.
            memoryCache.put(ad.getAdData().getId(), ad);
        }
    }

    /**
     * 緩存網絡請求。
     *
     * @param ad 緩存的廣告實體
     */
    public static void saveToDisk(TorchAd ad) {
        if (ad != null) {
            // The lock serializes memory updates and file writes across saveToDisk and
            // updateCache.
            synchronized (ResponseCache.class) {
                putMemory(ad);
                try {
                    String key = ad.getAdData().getId();
                    if (!TextUtils.isEmpty(key) && ad != null) {
                        File file = new File(CachePaths.getAdBeanDir() + key);
                        FileUtils.ensureFile(file);
                        file.setLastModified(DateUtils.currentTimeOrZero());
                        FileUtils.writeText(file, ad.getJson().toString());
                    }
                } catch (IOException e) {/* 不作處理。 */}
            }
        }
    }

    /**
     * 更新緩存。
     * <p>若內存中已有該緩存，則替換它；否則保存到磁盤。</p>
     *
     * @param ad 請求
     */
    public static void updateCache(TorchAd ad) {
        if (ad != null) {
            // Replacing changes only memory. The disk file keeps its older JSON until saveToDisk
            // runs again for that id.
            if (memoryCache.containsKey(ad.getAdData().getId())) {
                synchronized (ResponseCache.class) {
                    memoryCache.replace(ad.getAdData().getId(), ad);
                }
            } else {
                saveToDisk(ad);
            }
        }
    }

    /**
     * 讀取網絡緩存。
     * <p>key的格式見CacheKeyUtil.buildKey。</p>
     *
     * @param key 網絡請求對應的key
     * @return 網絡緩存
     */
    public static TorchAd getEntry(String key) {
        TorchAd ad = null;
        if (!TextUtils.isEmpty(key)) {
            if (memoryCache.containsKey(key)) {
                // A memory hit returns without touching disk.
                ad = (TorchAd) memoryCache.get(key);
            } else {
                try {
                    if (!TextUtils.isEmpty(key)) {
                        File file = new File(CachePaths.getAdBeanDir() + key);
                        if (file.exists()) {
                            String str = FileUtils.readText(file);
                            if (!TextUtils.isEmpty(str)) {
                                ad = CacheKeyUtil.parseEntry(key, new JSONObject(str));
                            }
                        }
                    }
                    // A parsed ad is kept in memory so the next lookup skips the file. Read and
                    // JSON failures leave the result null.
                    if (ad != null) putMemory(ad);
                } catch (IOException | JSONException e) {/* 不作處理。 */}
            }
        }
        return ad;
    }

}
