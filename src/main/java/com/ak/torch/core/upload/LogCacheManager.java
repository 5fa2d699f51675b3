/*
 * Tracks request logs that wait to be uploaded again. updateEntry encodes a request with
 * RequestCodec and stores the result as a key in today's per-process JsonFileCache. listCachedLogs
 * rebuilds an in-memory map from every file in today's directory, linking each key to the file
 * cache that holds it. After an upload, removeEntry deletes the key from that file and from the
 * map, while forgetEntry drops it only from the map. The config is created lazily and can be
 * replaced through setConfig.
 */
package com.ak.torch.core.upload;

import com.ak.file.FileUtils;
import com.ak.file.JsonFileCache;
import com.ak.http.HttpTask;
import com.ak.util.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 日志的緩存管理。
 */
public class LogCacheManager {

    private LogCacheConfig config;
    private static LogCacheManager instance;

    private LogCacheManager() {}

    /**
     * 獲取日志的緩存管理單例。
     * @return 日志的緩存管理單例
     */
    public static LogCacheManager getInstance() {
        // The instance is created on the first call. Later calls return the same object.
        if (instance == null) synchronized (LogCacheManager.class) {
            if (instance == null) instance = new LogCacheManager();
        }
        return instance;
    }

    /**
     * 整理日志的緩存目錄，以當天的日期為准。
     * @return 整理的結果
     */
    public final boolean deleteOtherDays() {
        // The log cache directory and today's date stamp are passed to FileUtils.deleteOthers, and
        // its result is returned unchanged.
        return FileUtils.deleteOthers(getConfig().getCacheDir(), getConfig().getDateStamp());
    }

    /**
     * 列出緩存的日志。
     * @return 緩存的日志
     */
    public final List listCachedLogs() {
        List logList = new ArrayList();
        // The map is cleared first, so keys from an earlier listing do not remain, and the list
        // reflects only what is on disk now.
        getConfig().getCacheMap().clear();
        loadCachedEntries(logList);
        return logList;
    }

    /**
     * 讀取緩存的網絡請求條目的key，即編碼後的網絡請求。
     * @param logList 載入的日志列表，編碼後的形式
     */
    private void loadCachedEntries(List logList) {
        try {
            File fileDir = new File(getConfig().getDayDir());
            if(!fileDir.exists()) return;
            // Each file in today's directory is opened as a JsonFileCache by its name. If list()
            // returns null, the throw is caught below and nothing is loaded.
            for (String fileName : fileDir.list()) {
                JsonFileCache fileCache = new JsonFileCache(getConfig().getDayDir(), fileName);
                Iterator<String> iterator = fileCache.loadAll().keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // When the same key is in several files, the first file read owns it, and the
                    // key is listed once. File order comes from list(), which has no set order.
                    if (!getConfig().getCacheMap().containsKey(key)) {
                        getConfig().getCacheMap().put(key, fileCache);
                        logList.add(key);
                    }
                }
            }
        }catch (Throwable e) {/* 不作處理。 */}
    }

    /**
     * 移除網絡請求的緩存。
     * @param task 網絡請求
     */
    public final void removeEntry(HttpTask task) {
        synchronized (LogCacheManager.class) {
            try {
                // The key is recomputed from the task's url and body. It matches a listed key only
                // when the request carries the same url and body as the decoded log.
                String key = RequestCodec.encodeRequest(task);
                JsonFileCache fileCache = (JsonFileCache) getConfig().getCacheMap().get(key);
                if (fileCache != null) {
                    // Removes the entry from the owning file's data, then save is called
                    // on that same cache; if the key is not in the map, nothing on disk changes.
                    fileCache.loadAll().remove(key);
                    fileCache.save();
                }
                // The map entry is dropped even when no file held the key.
                getConfig().getCacheMap().remove(key);
            }catch (Throwable e) {Logger.error(e);}
        }
    }

    /**
     * 從緩存中忘記指定的網絡請求。
     * @param task 網絡請求
     */
    public final void forgetEntry(HttpTask task) {
        synchronized (LogCacheManager.class) {
            // Only the in-memory link is dropped. The log stays on disk, so the next
            // listCachedLogs returns it for another attempt.
            try {getConfig().getCacheMap().remove(RequestCodec.encodeRequest(task));}
            catch (Throwable e) { Logger.error(e);}
        }
    }

    /**
     * 更新網絡請求的緩存。
     * @param task 網絡請求
     */
    public final void updateEntry(HttpTask task) {
        synchronized (LogCacheManager.class) {
            try {
                String key = RequestCodec.encodeRequest(task);
                // The value is empty because the key itself carries the compressed request. The
                // store is saved after every put. A request that fails validation throws before
                // anything is stored.
                getConfig().getLogStore().putString(key, "");
                getConfig().getLogStore().save();
            }catch (Throwable e) {Logger.error(e);}
        }
    }

    /**
     * 獲取日志文件緩存的配置。
     * @return 日志文件緩存的配置
     */
    private LogCacheConfig getConfig() {
        if(config == null) config = new LogCacheConfig();
        return config;
    }

    /* 重新設置日志文件緩存的配置。 */
    protected final void setConfig(LogCacheConfig config) {
        // Later getConfig calls use this object's paths and cached date stamp.
        this.config = config;
    }

}
