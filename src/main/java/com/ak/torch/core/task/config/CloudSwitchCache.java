/*
 * Keeps one JSON object of switch values both in memory and in a file under the core cache
 * directory, so values saved once can be read again after a restart. saveCache replaces the
 * in-memory object and writes its text to the file. The getters load the file into the same static
 * field on first use, then answer from memory. They fall back to the caller's default when the key
 * is absent or anything fails.
 */
package com.ak.torch.core.task.config;

import android.text.TextUtils;

import com.ak.file.FileUtils;
import com.ak.torch.config.CachePaths;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置文件缓存
 */
public final class CloudSwitchCache {

    /**
     * Fixed once at class load by joining the core directory and the file name; no separator is
     * inserted here.
     */
    private static final String cachePath = CachePaths.getCoreDir() + "cloud_switch_cache";
    private static JSONObject cachedJson = null;

    /**
     * Creates the file when absent; any failure yields null, which callers treat as "no file" and
     * skip reading or writing.
     */
    private static File getCacheFile() {
        try {
            File cache = new File(cachePath);
            if (!cache.exists()) {
                FileUtils.createIfMissing(cache);
            }
            return cache;
        } catch (Throwable e) {
        }
        return null;
    }

    public static void saveCache(JSONObject config) {
        try {
            File cacheFile = getCacheFile();
            if (config != null) {
                // The memory copy is set before the write, so if the write fails the new values
                // are still readable for the rest of the process.
                cachedJson = config;
                if (cacheFile != null)
                    FileUtils.writeText(cacheFile, config.toString());
            }
        } catch (Throwable e) {
        }
    }

    public static int getInt(String key, int defValue) {
        try {
            // Same lazy load as loadCache, done inline; once the field is set the file is not read
            // again.
            if (cachedJson == null) {
                File cacheFile = getCacheFile();
                if (cacheFile != null) {
                    String text = FileUtils.readText(cacheFile);
                    // An empty or newly created file leaves the field null, so the default is
                    // returned and the next call tries the file again.
                    if (!TextUtils.isEmpty(text)) {
                        cachedJson = new JSONObject(text);
                    }
                }
            }
            if (cachedJson != null) {
                return cachedJson.optInt(key, defValue);
            }
        } catch (Throwable e) {
        }
        return defValue;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        try {
            cachedJson = loadCache();
            if (cachedJson != null) {
                return cachedJson.optBoolean(key, defValue);
            }
        } catch (Throwable e) {
        }
        return defValue;
    }

    public static String getString(String key, String defValue) {
        try {
            cachedJson = loadCache();
            if (cachedJson != null) {
                return cachedJson.optString(key, defValue);
            }
        } catch (Throwable e) {
        }
        return defValue;
    }

    /**
     * IO and JSON errors propagate to the getters, which swallow them and return the caller's
     * default.
     */
    private static JSONObject loadCache() throws IOException, JSONException {
        if (cachedJson == null) {
            File cacheFile = getCacheFile();
            if (cacheFile != null) {
                String text = FileUtils.readText(cacheFile);
                if (!TextUtils.isEmpty(text)) {
                    cachedJson = new JSONObject(text);
                }
            }
        }
        return cachedJson;
    }
}
