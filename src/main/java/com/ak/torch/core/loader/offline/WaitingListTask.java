package com.ak.torch.core.loader.offline;

import com.ak.util.log.Logger;
import com.ak.device.ConfigUtil;
import com.ak.download.Downloader;
import com.ak.task.SingleRunTask;
import com.ak.torch.config.CachePaths;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class WaitingListTask extends SingleRunTask {

	private WifiDownloadManager owner;

	WaitingListTask(WifiDownloadManager owner, String taskId) {
		super(taskId, 1000);
		this.owner = owner;
	}

	@Override
	protected void doWork() {
		// 网络类型1为wifi
		if (ConfigUtil.getNetworkType() == 1) {
			// Keys are read before the store is deleted, so each stored request is tried once; one
			// that fails to download is not re-queued. Both happen under the manager's lock, so a
			// request stored meanwhile is not deleted unread.
			Iterator<String> keys;
			synchronized (owner) {
				keys = owner.waitingStore.loadAll().keys();
				owner.waitingStore.delete();
			}
			Logger.debug("startWaitingList..");
			while (keys.hasNext()) {
				JSONObject storedJson;
				try {
					storedJson = new JSONObject(keys.next());
					DownloadRequest request = new DownloadRequest(storedJson);
					Downloader.getInstance().download(request.url, request.fileDir, request.fileName, request.key, new DownloadCallback(request.fileMD5));
				} catch (JSONException ignored) {
				}
			}
		}
	}

	@Override
	protected String getBaseDir() {
		return CachePaths.getSingleDir();
	}
}
