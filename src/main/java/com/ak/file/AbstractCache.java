/*
 * Keeps items in memory, in a ConcurrentHashMap keyed by getKey, and mirrors them to files under
 * getDir. Subclasses choose the file layout through getStorageMode and the serialization through
 * toJson/fromJson. add, put and remove change memory first and then the file. get falls back to
 * reading a single file when the key is not in memory, and contains loads every file once through
 * ensureLoaded. I/O errors are swallowed, so a failure shows up only as missing data. In mode 3
 * the loaded items are the file name strings themselves.
 */
package com.ak.file;

import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 本地文件缓存对象
 * <P>
 * 存储模式({@link #getStorageMode()}): <br/>
 *  1: 所有数据存入一个JSON文件,文件名为{@link #getDefaultKey()} <br/>
 *  2: 每个元素存入一个以其键命名的JSON文件 <br/>
 *  3: 每个元素的键作为文件名,文件内容为空 <br/>
 */
public abstract class AbstractCache {

	/** 数据缓存集合 */
	private ConcurrentHashMap memory = new ConcurrentHashMap();
	/**
	 * Set only by ensureLoaded, which only contains calls; get, add and put neither read nor set
	 * it.
	 */
	private boolean loaded = false;

	/**
	 * 创建文件及其目录,失败时返回null
	 */
	private static File createFile(String filename) {
		File file = null;
		try {
			file = new File(filename);
			FileUtils.ensureFile(file);
		} catch (Throwable e) {
			// Any failure to create the file or its parent directories yields null, so every
			// caller must check for null before using the result.
			file = null;
		}
		return file;
	}

	/**
	 * 获取缓存文件名
	 */
	private String fileName(Object item) {
		String key = null;
		// Modes 2 and 3 name the file after the item's own key; mode 1 and any other value share
		// the default-key file. Example: in mode 2 an item with key "a" maps to getDir() + "a".
		switch (getStorageMode()) {
		case 2:
		case 3:
			key = getKey(item);
			break;
		default:
			key = getDefaultKey();
			break;
		}
		return key;
	}

	/**
	 * 数据载入内存
	 */
	private void putMemory(Object item) {
		// An item whose key is already present replaces the earlier entry.
		memory.put(getKey(item), item);
	}

	/**
	 * 数据写入文件
	 */
	private void writeToFile(Object item) {
		try {
			// The file is created, empty, before anything is written; in mode 3 that empty file is
			// the whole record, so nothing more is written.
			File file = createFile(getDir() + fileName(item));
			if (file != null && file.exists()) {
				switch (getStorageMode()) {
				case 1:
				case 2:
					String jsonStr = toJson(item).toString();
					FileUtils.writeText(file, jsonStr);
					break;
				default:
					break;
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * 从文件加载单个数据
	 */
	private Object loadFromFile(String key) {
		Object result = null;
		try {
			File file = null;
			switch (getStorageMode()) {
			case 2:
			case 3:
				// Not createFile: looking up a missing key leaves no empty file behind.
				file = new File(getDir() + key);
				break;
			default:
				// In mode 1 the shared file is created if missing, so the first lookup leaves an
				// empty file; readText then returns "" and the result stays null.
				file = createFile(getDir() + getDefaultKey());
				break;
			}
			if (file != null && file.exists()) {
				String jsonStr = FileUtils.readText(file);
				// An empty file gives null, and mode 3 files are always empty, so in mode 3 get
				// finds only items already in memory.
				if (!TextUtils.isEmpty(jsonStr)) {
					switch (getStorageMode()) {
					case 1:
					case 2:
						// In mode 1 the key argument plays no part: whatever the shared file holds
						// is returned.
						result = fromJson(new JSONObject(jsonStr));
						break;
					default:
						break;
					}
				}
			}
		} catch (Throwable e) {
		}
		return result;
	}

	/**
	 * 加载所有数据到缓存
	 */
	private ConcurrentHashMap loadAllFiles() {
		try {
			switch (getStorageMode()) {
			case 1:
				// In mode 1 the whole file is one item.
				File db文件 = createFile(getDir() + getDefaultKey());
				if (db文件 != null && db文件.exists()) {
					String jsonStr = FileUtils.readText(db文件);
					if (!TextUtils.isEmpty(jsonStr)) {
						putMemory(fromJson(new JSONObject(jsonStr)));
					}
				}
				break;
			case 2:
				File dir = new File(getDir());
				if (dir.exists() && dir.isDirectory()) {
					File[] files = dir.listFiles();
					if (files != null && files.length > 0) {
						for (File file : files) {
							// A file that can't be read or parsed is skipped; the others still load.
							try {
								String text = FileUtils.readText(file);
								if (!TextUtils.isEmpty(text)) {
									putMemory(fromJson(new JSONObject(text)));
								}
							} catch (Throwable e) {
							}
						}
					}
				}
				break;
			case 3:
				File namesDir = new File(getDir());
				if (namesDir.exists() && namesDir.isDirectory()) {
					String[] names = namesDir.list();
					for (String name : names) {
						if (!TextUtils.isEmpty(name)) {
							// In mode 3 each file name itself becomes the item, stored under
							// getKey(name).
							putMemory(name);
						}
					}
				}
				break;
			default:
				break;
			}
		} catch (Throwable e) {
		}
		// Returns the shared map itself, not a copy.
		return memory;
	}

	/**
	 * 添加元素
	 */
	public final synchronized void add(Object item) {
		// add never overwrites; use put to replace an existing key.
		if (item != null && !memory.containsKey(getKey(item))) {
			putMemory(item);
			// If the write fails silently, the item still stays in memory.
			writeToFile(item);
		}
	}

	/**
	 * 删除元素
	 */
	public final synchronized void remove(Object item) {
		if (item != null) {
			// The memory entry is removed even when deleting the file then fails.
			memory.remove(getKey(item));
			try {
				// createFile is used, so a missing file is created and then deleted. In mode 1
				// this removes the single shared file.
				File file = createFile(getDir() + fileName(item));
				if (file != null && file.exists()) {
					switch (getStorageMode()) {
					case 1:
					case 2:
					case 3:
						file.delete();
						break;
					default:
						break;
					}
				}
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * 获取元素
	 */
	public final synchronized Object get(String key) {
		if (!TextUtils.isEmpty(key)) {
			// A memory hit never touches disk. A miss reads one file and does not set loaded.
			if (memory.containsKey(key)) {
				return memory.get(key);
			} else {
				Object newItem = loadFromFile(key);
				if (newItem != null) {
					// The item is stored under getKey(newItem), which in mode 1 need not equal the
					// requested key.
					putMemory(newItem);
					return newItem;
				}
			}
		}
		return null;
	}

	/**
	 * 添加或替换元素
	 */
	public final synchronized void put(Object item) {
		if (item != null) {
			// An existing key only swaps the value in memory; a new key goes through add, which
			// also writes the file.
			if (memory.containsKey(getKey(item))) {
				memory.replace(getKey(item), item);
			} else {
				add(item);
			}
			writeToFile(item);
		}
	}

	/**
	 * 是否包含
	 */
	public final synchronized boolean contains(String key) {
		// The first call loads every file into memory; later calls only check memory.
		ensureLoaded();
		return memory.containsKey(key);
	}

	/**
	 * 确定是否已加载和加载
	 */
	private synchronized ConcurrentHashMap ensureLoaded() {
		// Runs under the instance lock, so concurrent first calls load the files only once.
		if (!loaded) {
			loadAllFiles();
			loaded = true;
		}
		return memory;
	}

	/**
	 * 数据持久化模式(1、2、3,见类说明)
	 */
	protected abstract int getStorageMode();

	/**
	 * 将json反序列化为对象
	 */
	protected abstract Object fromJson(JSONObject json);

	/**
	 * 将对象序列化为json
	 */
	protected abstract JSONObject toJson(Object item);

	/**
	 * 获取文件目录
	 */
	protected abstract String getDir();

	/**
	 * 获取对象键
	 */
	protected abstract String getKey(Object item);

	/**
	 * 获取默认键
	 */
	protected abstract String getDefaultKey();
}
