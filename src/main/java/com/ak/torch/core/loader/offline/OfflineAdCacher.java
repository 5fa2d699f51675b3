/*
 * Caches one offline ad for a space: it can clear that ad's date folder, starts downloads of the
 * ad's image and video assets, and writes the ad's JSON to a file named from the ad data's
 * getUrl() value, position and sequence. All work happens in the constructor, so creating an
 * instance is the whole operation.
 */
package com.ak.torch.core.loader.offline;

import android.text.TextUtils;

import com.ak.util.log.Logger;
import com.ak.device.ConfigUtil;
import com.ak.download.Downloader;
import com.ak.file.FileUtils;
import com.ak.torch.model.TorchAd;
import com.ak.torch.cache.AdRecord;
import com.ak.torch.config.CachePaths;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 缓存离线广告<br>
 * 下载器将通过wifi自行启动下载
 */
public final class OfflineAdCacher {

	private File offlineFile;

	/**
	 * Shared ad resource folder that every asset download here targets.
	 */
	private String cacheDir;

	private TorchAd torchAd;

	/**
	 * Clears any earlier files for this ad's date before writing when clearDate is set (the first
	 * ad of a load for that date), then stores the ad JSON as adId_position_sequence.d under that
	 * date's folder for the space.
	 */
	public OfflineAdCacher(TorchAd torchAd, boolean clearDate) {
		this.torchAd = torchAd;
		String olDir = CachePaths.getOlDir(torchAd.getTorchInfo().getTorchSpaceId());
		this.cacheDir = CachePaths.getAdResDir();
		// The ad's tag is the date folder name; OfflineLoader looks for today's folder as
		// yyyy-MM-dd, so only ads tagged with today's date in that format are later found.
		File dateDir = new File(olDir + torchAd.getAdData().getTag());
		if (clearDate && dateDir.exists()) {
			FileUtils.deleteRecursively(dateDir);
		}
		offlineFile = new File(olDir + torchAd.getAdData().getTag() + "/" + torchAd.getAdData().getUrl() + "_"
				+ ((AdRecord) torchAd.getAdData()).getPosition() + "_" + ((AdRecord) torchAd.getAdData()).getSequence() + ".d");
		OfflineSplashScheduler scheduler = OfflineSchedulerRegistry.getInstance().getTask(torchAd.getTorchInfo().getTorchSpaceId());
		// 网络类型1为wifi
		if (ConfigUtil.getNetworkType() != 1 && scheduler != null && !scheduler.autoStart) {
			saveOffline();
		} else {
			if (torchAd.getAdData().getTag().length() == 0) {
				Logger.debug("adinfo为空");
				return;
			}
			JSONObject ad = torchAd.getAdData().getJsonField(true);
			// 广告创意图下载
			String imgurl = ad.optString("contentimg", "");
			if (imgurl != null && !TextUtils.isEmpty(imgurl)) {
				// Images go straight to Downloader whatever the network, while the video goes
				// through WifiDownloadManager, which holds it until wifi and then checks its MD5.
				Downloader.getInstance().download(imgurl, cacheDir, "", "", null);
			}
			// 视频预下载
			String videoUrl = ad.optString("video", "");
			String md5 = ad.optString("video_md5", "");
			if (videoUrl != null && !TextUtils.isEmpty(videoUrl)) {
				WifiDownloadManager.getInstance().addDownloadTask(new DownloadRequest(videoUrl, cacheDir, "", "", md5));
			}
			// logo图片下载
			String logurl = ad.optString("logo", "");
			if (logurl != null && !TextUtils.isEmpty(logurl)) {
				Downloader.getInstance().download(logurl, cacheDir, "", "", null);
			}
			// 关联图片下载
			String linurl = ad.optString("linkedimg", "");
			if (linurl != null && !TextUtils.isEmpty(linurl)) {
				Downloader.getInstance().download(linurl, cacheDir, "", "", null);
			}
			// 广告ICON图片
			String iconurl = ad.optString("icon", "");
			if (iconurl != null && !TextUtils.isEmpty(iconurl)) {
				Downloader.getInstance().download(iconurl, cacheDir, "", "", null);
			}
			saveOffline();
		}
	}

	/**
	 * 保存离线
	 */
	private void saveOffline() {
		try {
			FileUtils.writeText(offlineFile, this.torchAd.getJson().toString());
			Logger.debug("offline ad save over. ");
		} catch (IOException e) {
			// On a write failure the ad is simply not cached.
			Logger.error(e);
		}
	}

}
