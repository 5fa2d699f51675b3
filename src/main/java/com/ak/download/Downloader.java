/*
 * Process-wide entry point that turns a download request into a DownloadTask on a pool of five
 * threads, keyed so that one key has at most one task running. A later call for a running key only
 * adds its listener to joined, and finish() removes both the task and those listeners under the
 * same monitor as download(), so a call either joins before the end or starts anew. Before
 * starting, the directory is scanned for a finished file whose name holds the MD5 hex of the URL,
 * which is the prefix buildFileName gives default names.
 */
package com.ak.download;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.ak.util.CacheResult;
import com.ak.util.CacheStatus;
import com.ak.util.digest.Md5Utils;
import com.ak.util.log.Logger;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Downloader {

	private static volatile Downloader instance = null;

	private ThreadPoolExecutor executor = null;
	private ConcurrentHashMap tasks = null;
	/** Listeners of repeat calls for a running key, told when that task ends. */
	private final HashMap<String, List<DownloadListener>> joined = new HashMap<String, List<DownloadListener>>();

	/**
	 * Gives "<md5 of url>." plus an extension taken first from Content-Type through MimeTypeMap
	 * (for example "image/png" gives "<md5>.png"), then "webp" for image/webp, then from a
	 * Content-Disposition filename, and finally from the URL itself.
	 */
	static String buildFileName(String url, HttpURLConnection connection) {
		String name = Md5Utils.md5Hex(url);
		name += ".";
		String contentType = connection.getHeaderField("Content-Type");
		if (!TextUtils.isEmpty(contentType)) {
			String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
			if (!TextUtils.isEmpty(ext)) {
				return name + ext;
			} else if (contentType.equals("image/webp")) {
				return name + "webp";
			}
		}
		String contentDisposition = connection.getHeaderField("Content-Disposition");
		// only a header that names a file can give the extension
		if (!TextUtils.isEmpty(contentDisposition) && contentDisposition.contains("filename=")) {
			contentDisposition = contentDisposition.replace("\"", "");
			int pos = contentDisposition.indexOf("filename=");
			int end = contentDisposition.indexOf(';', pos);
			// For the header attachment; filename="a.tar.gz"; size=3 the quotes are dropped, end
			// finds the next ';' and the value is "a.tar.gz"; with no ';' after it, indexOf gives
			// -1 and the value runs to the end.
			contentDisposition = contentDisposition.substring(pos + 9, end <= 0 ? contentDisposition.length() : end);
			// When there is no dot, lastIndexOf gives -1, so extStart is 0 and the whole value is
			// taken.
			int extStart = contentDisposition.lastIndexOf(".") + 1;
			// For "a.tar.gz" this adds "gz"; a value ending in a dot, like "report.", or an
			// extension holding a slash or backslash falls back to the URL's extension.
			if (contentDisposition.length() > extStart && !TextUtils.isEmpty(contentDisposition.substring(extStart))
					&& contentDisposition.indexOf('/', extStart) < 0 && contentDisposition.indexOf('\\', extStart) < 0) {
				name += contentDisposition.substring(extStart);
			} else {
				name += MimeTypeMap.getFileExtensionFromUrl(url);
			}
		} else {
			name += MimeTypeMap.getFileExtensionFromUrl(url);
		}
		return name;
	}

	/**
	 * Core threads are allowed to time out after 10 seconds idle, so the pool holds no threads
	 * when there is no work.
	 */
	private Downloader() {
		executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
        executor.setKeepAliveTime(10, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
		tasks = new ConcurrentHashMap();
	}

	/**
	 * Double-checked locking; the volatile field makes sure another thread never sees a half-built
	 * instance.
	 */
	public static Downloader getInstance() {
		if (instance == null) {
			synchronized (Downloader.class) {
				if (instance == null) {
					instance = new Downloader();
				}
			}
		}
		return instance;
	}

	/**
	 * 下载
	 * @param url              路径
	 * @param dir              缓存目录
	 * @param key              key,尽量做到唯一,例如路径,如果此参数设值为空,则此处的key就为 url+dir 的组合了.
	 * @param targetFileName  文件保存的名字,如果设值为null，则DownLoader自己构造一个.
	 * @param listener         监听器
	 */
    public synchronized void download(String url, String dir, String targetFileName, String key, DownloadListener listener) {
        // tasks and joined are both keyed by this value, so two calls with the same URL and
        // directory and no key share one download.
        if (TextUtils.isEmpty(key)) {
            key = url + dir;
        }
        // Anything but an http or https URL fails at once, on the caller's thread while this lock
        // is held.
        if (!URLUtil.isNetworkUrl(url)) {
            notifyFailed(key, "url invalid", listener);
        } else if (!tasks.containsKey(key)) {
            // The scan matches on the URL hash and ignores targetFileName.
            CacheResult result = findExistingFile(dir, url);
            if (result.status == CacheStatus.FOUND) {
                notifyCompleted(key, result.file, listener);
            } else {
                DownloadTask task = new DownloadTask(this, url, key, dir, targetFileName, listener);
                // The key goes in before execute, so a call made while the task is still queued
                // joins it instead of starting a second one.
                tasks.put(key, task);
                executor.execute(task);
            }
        } else if (listener != null) {
            // A null listener is not stored; joined listeners receive the same key and result as
            // the first caller's listener.
            List<DownloadListener> others = joined.get(key);
            if (others == null) {
                others = new ArrayList<DownloadListener>();
                joined.put(key, others);
            }
            others.add(listener);
        }
    }

	/**
	 * A missing or unreadable directory lists as null and gives NOT_FOUND; when several files
	 * match, the first in listing order wins.
	 */
	private static CacheResult findExistingFile(String dir, String url) {
        File directory = new File(dir);
        File[] files = directory.listFiles();
        CacheResult result = new CacheResult();
        result.status = CacheStatus.NOT_FOUND;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                if (matchesName(name, url)) {
                    result.status = CacheStatus.FOUND;
                    result.file = files[i];
                    break;
                }
            }
        }
		return result;
	}

	/**
	 * A name of four characters or fewer never matches, and the hash may sit anywhere in the name.
	 */
	public static boolean matchesName(String name, String url) {
		if (name.length() > 4 && !name.substring(name.length() - 4, name.length()).equals(".tmp")) {
			if (name.contains(Md5Utils.md5Hex(url))) {
                return true;
            }
        }
        return false;
	}

	void notifyFailed(String key, String error, DownloadListener listener) {
		// finish runs before any callback, so a listener that calls download again for this key
		// starts a new task rather than joining the one ending.
		List<DownloadListener> others = finish(key);
		if (listener != null) {
			listener.onFailed(key,error);
		}
		for (DownloadListener other : others) {
			other.onFailed(key, error);
		}
		Logger.debug("sdownload failed:" + key + "\n" + error);
	}

	void notifyCompleted(String key, File result, DownloadListener listener) {
		List<DownloadListener> others = finish(key);
		if (listener != null) {
			listener.onCompleted(key,result);
		}
		for (DownloadListener other : others) {
			other.onCompleted(key, result);
		}
		Logger.debug("sdownload completed:" + key);
	}

	/**
	 * Removes the key's task and hands back the listeners that joined it.
	 */
	private synchronized List<DownloadListener> finish(String key) {
		tasks.remove(key);
		List<DownloadListener> others = joined.remove(key);
		return others != null ? others : new ArrayList<DownloadListener>();
	}
}
