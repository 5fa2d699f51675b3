/*
 * Lazily created singleton that downloads at once on wifi and otherwise parks requests in the
 * "wifidown" JsonFileCache. A WaitingListTask drains that store when on wifi; one is scheduled on
 * creation and again on each connectivity change broadcast.
 */
package com.ak.torch.core.loader.offline;

import com.ak.util.log.Logger;
import com.ak.device.ConfigUtil;
import com.ak.download.Downloader;
import com.ak.event.listener.NetworkEvent;
import com.ak.event.listener.NetworkListener;
import com.ak.event.listener.NetworkSource;
import com.ak.event.receiver.BroadcastRegistry;
import com.ak.file.JsonFileCache;
import com.ak.task.TaskScheduler;
import com.ak.torch.json.JsonUtil;
import com.ak.torch.config.CachePaths;

import org.json.JSONObject;

public class WifiDownloadManager implements NetworkListener {

	private static volatile WifiDownloadManager instance;

	private WifiDownloadManager() {
		BroadcastRegistry.getInstance().register(this, "android.net.conn.CONNECTIVITY_CHANGE");
		scheduleWaitingDownload();
	}

	public static WifiDownloadManager getInstance() {
		if (instance == null) {
			synchronized (WifiDownloadManager.class) {
				if (instance == null) {
					instance = new WifiDownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Field initializers run before the constructor body, so this store exists when the
	 * constructor schedules the first drain.
	 */
	JsonFileCache waitingStore = new JsonFileCache(CachePaths.getSharedDir(), "wifidown");

	//不管是不是wifi，调用这个方法，都会去下载，如果是非wifi，会存着等待下载啊
	public synchronized void addDownloadTask(DownloadRequest request) {

		// 网络类型1为wifi
		if (ConfigUtil.getNetworkType() == 1) {

			Downloader.getInstance().download(request.url, request.fileDir, request.fileName, request.key, new DownloadCallback(request.fileMD5));
			Logger.debug("addTask download now");

		} else {

			JSONObject stored = new JSONObject();
			JsonUtil.putSafely(stored, "url", request.url);
			JsonUtil.putSafely(stored, "key", request.key);
			JsonUtil.putSafely(stored, "fileDir", request.fileDir);
			JsonUtil.putSafely(stored, "fileName", request.fileName);
			JsonUtil.putSafely(stored, "fileMD5", request.fileMD5);

			// The request JSON is the key with an empty value, so an identical request queued
			// twice is stored once.
			waitingStore.putString(stored.toString(), "");

			// Persisted on every add.
			waitingStore.save();
			Logger.debug("addTask waiting for wifi");

		}
	}

	/**
	 * This and addDownloadTask hold the manager's lock, which WaitingListTask also takes while
	 * reading and clearing the store.
	 */
	private synchronized void scheduleWaitingDownload() {
		WaitingListTask task = new WaitingListTask(this, "waitingDown");
		TaskScheduler.getInstance().schedule(task);
	}

	@Override
	public boolean isWifiOnly() {
		return false;
	}

	@Override
	public void onConnectivityChanged(NetworkSource source, NetworkEvent event) {
		if (event.action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			scheduleWaitingDownload();
		}
	}
}
