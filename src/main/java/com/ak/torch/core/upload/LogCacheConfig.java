package com.ak.torch.core.upload;

import android.text.TextUtils;

import com.ak.file.JsonFileCache;
import com.ak.torch.config.CachePaths;
import com.ak.util.date.DateUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 日志的緩存配置。
 */
final class LogCacheConfig {

    /**
     * Every field is computed once on first use and then kept, so a config built on one day keeps
     * that day's paths until it is replaced through setConfig.
     */
    private String cacheDir;
    private String dayDir;
    private JsonFileCache logStore;
    private String dateStamp;
    private String processName;
    private Map cacheMap;

    /**
     * 獲取日志文件的緩存目錄。
     * @return 日志文件的緩存目錄
     */
    protected final String getCacheDir() {
        if (TextUtils.isEmpty(cacheDir)) cacheDir = CachePaths.getBaseDir() + "logcache";
        return cacheDir;
    }

    /**
     * 獲取當前日期。
     * @return 當前日期
     */
    protected final String getDateStamp() {
        // Offset 0 gives today in yyyyMMdd form, e.g. "20240101" style, and this value is the
        // single directory name that deleteOtherDays keeps.
        if(TextUtils.isEmpty(dateStamp)) dateStamp = DateUtils.formatDateOffset("yyyyMMdd", 0);
        return dateStamp;
    }

    /**
     * 當天的日志文件的緩存目錄。
     * @return 當天的日志文件的緩存目錄
     */
    protected final String getDayDir() {
        // Result looks like <baseDir>logcache/<yyyyMMdd>; one directory per day holds the files of
        // every process.
        if (TextUtils.isEmpty(dayDir)) dayDir = getCacheDir() + File.separator + getDateStamp();
        return dayDir;
    }

    /**
     * 獲取日志文件的Json緩存。
     * @return 日志文件的Json緩存
     */
    protected final JsonFileCache getLogStore() {
        if (logStore == null) {
            String dir = getDayDir();
            // Each process writes its own file named after its pid, so separate processes never
            // share a file; a later process with a different pid writes a new file.
            if (TextUtils.isEmpty(processName)) processName = "process_" + android.os.Process.myPid();
            logStore = new JsonFileCache(dir, processName);
        }
        return logStore;
    }

    /**
     * 獲取內存中的日志文件緩存。
     * @return 內存中的日志文件緩存
     */
    protected final Map getCacheMap() {
        // A concurrent map, because callbacks and the upload task can touch it from different
        // threads.
        if (cacheMap == null) cacheMap = new ConcurrentHashMap();
        return cacheMap;
    }

}
