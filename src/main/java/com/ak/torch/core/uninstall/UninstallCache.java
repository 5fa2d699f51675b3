/*
 * Keeps records in one JSON object, keyed by each record's key and loaded through a JsonFileCache
 * that is created on first use. Each public method is synchronized and saves after any change it
 * makes.
 */
package com.ak.torch.core.uninstall;

import com.ak.file.JsonFileCache;
import com.ak.torch.config.CachePaths;
import com.ak.util.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 已下载未安装的应用 (UninstallRecord 的 JSON, 按包名), 存在一个 JSON 文件里;
 * 8001 据此在一段时间后重新提醒安装, 装上后删除。
 */
public final class UninstallCache {

    private static JsonFileCache cache;

    private static JSONObject records() {
        // Created lazily; only synchronized methods reach here, so it is built once.
        if (cache == null) {
            cache = new JsonFileCache(CachePaths.getSharedDir(), "uninstall");
        }
        return cache.loadAll();
    }

    /**
     * 全部记录, 记录的 key -> JSONObject
     */
    public static synchronized Map<String, JSONObject> getEntries() {
        Map<String, JSONObject> entries = new HashMap<>();
        JSONObject json = records();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject record = json.optJSONObject(key);
            // Values that are not JSON objects are skipped.
            if (record != null) {
                entries.put(key, record);
            }
        }
        return entries;
    }

    /**
     * 同一应用只留最新的一条
     */
    public static synchronized void put(UninstallRecord record) {
        try {
            records().put(record.key, record.toJson());
            cache.save();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static synchronized void removeAll(Set keys) {
        JSONObject json = records();
        for (Object key : keys) {
            // Keys are turned into strings; a key with no record is ignored.
            json.remove(String.valueOf(key));
        }
        cache.save();
    }
}
