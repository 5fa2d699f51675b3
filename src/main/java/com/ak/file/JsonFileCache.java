/*
 * A mode-1 cache whose single item is one JSONObject, stored in the file dir + name. The item key
 * and the default key are the same, so the map holds at most one entry. loadAll loads the object
 * once and keeps it in json. The put/get helpers change only that in-memory object until save
 * writes it out. delete removes the file and drops the object.
 */
package com.ak.file;

import android.text.TextUtils;

import com.ak.base.file.PathUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 本地JSON文件缓存,所有数据存入一个JSON文件
 * <P>
 * {@link #getDefaultKey()}多次实例化时，name请唯一,为空时默认为类名小写 <BR>
 */
public class JsonFileCache extends AbstractCache {
	/**
	 * Null until the first loadAll and again after delete.
	 */
	private JSONObject json;

	private final String dir;
	private final String name;

	@Override
	protected final Object fromJson(JSONObject json) {
		return json;
	}

	@Override
	protected final JSONObject toJson(Object item) {
		// Identity mapping; an item that is not a JSONObject fails this cast.
		return (JSONObject) item;
	}

	@Override
	protected final String getKey(Object item) {
		// Every item maps to the same key, so put always replaces the one entry.
		return defaultKey();
	}

	/**
	 * JSON数据缓存文件路径不以"/"结束时,自动添加。<br>
	 * 为空时使用默认目录
	 * 
	 * @param dir 保存缓存文件根目录
	 * @param name 缓存文件名
	 */
	public JsonFileCache(String dir, String name) {
		if (TextUtils.isEmpty(dir)) {
			dir = PathUtil.getDataDir();
		}
		// Empty or null dir falls back to PathUtil.getDataDir(); example: "/data/x" becomes
		// "/data/x/".
		this.dir = !dir.endsWith(File.separator) ? dir + File.separator : dir;
		this.name = name;
	}

	private String defaultKey() {
		// Example: a null or empty name gives "jsonfilecache".
		return TextUtils.isEmpty(name) ? JsonFileCache.class.getSimpleName().toLowerCase() : name;
	}

	@Override
	protected final int getStorageMode() {
		// 单个JSON文件
		return 1;
	}

	@Override
	protected final String getDir() {
		return dir;
	}

	@Override
	protected final String getDefaultKey() {
		return defaultKey();
	}

	public final JSONObject loadAll() {
		if (json == null) {
			// Loaded from memory or the file; a missing, empty or unparsable file leaves null, and
			// an empty object is used instead.
			json = (JSONObject) get(defaultKey());
			if (json == null) {
				json = new JSONObject();
			}
		}
		return json;
	}

	public final void putString(String key, String value) {
		try {
			// JSONException from put is swallowed, and the value is dropped.
			loadAll().put(key, value);
		} catch (Throwable e) {
		}
	}

	public final String getString(String key, String defaultValue) {
		return loadAll().optString(key, defaultValue);
	}

	public final void putLong(String key, long value) {
		try {
			loadAll().put(key, value);
		} catch (Throwable e) {
		}
	}

	public final long getLong(String key) {
		// A missing or non-numeric value gives 0.
		return loadAll().optLong(key, 0);
	}

	public final void putInt(String key, int value) {
		try {
			loadAll().put(key, value);
		} catch (Throwable e) {
		}
	}

	public final int getInt(String key, int defaultValue) {
		return loadAll().optInt(key, defaultValue);
	}

	public final synchronized void save() {
		// Replaces the map entry and rewrites the whole file.
		super.put(loadAll());
	}

	public final synchronized void delete() {
		super.remove(loadAll());
		// The next loadAll finds no entry and no file and starts with an empty object.
		json = null;
	}
}
