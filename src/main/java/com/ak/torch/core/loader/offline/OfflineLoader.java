/*
 * Loads offline splash ads for a space so they can be shown later without a network round trip.
 * Loaded ads pass through filterAds, which caches each current one with OfflineAdCacher;
 * onResponse queues preload videos and stores polling settings in SplashConfig. The static
 * hasOfflineAd and loadOfflineAd read back today's date folder, and SplashLoadTask uses them to
 * choose between offline and online results.
 */
package com.ak.torch.core.loader.offline;

import com.ak.ad.request.AdRequest;
import com.ak.ad.request.CipherUtil;
import com.ak.base.LoadResult;
import com.ak.base.ResultStatus;
import com.ak.util.log.Logger;
import com.ak.util.date.DateUtils;
import com.ak.file.FileUtils;
import com.ak.torch.json.JsonUtil;
import com.ak.torch.model.TorchAd;
import com.ak.torch.config.CachePaths;
import com.ak.torch.core.cache3.PageCursor;
import com.ak.torch.core.loader.AdLoader;
import com.ak.torch.core.factory.AdFactory;

import java.io.File;
import java.text.ParseException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OfflineLoader extends AdLoader {

	public OfflineLoader(AdRequest adRequest) {
		super(adRequest);
	}

	@Override
	public final PageCursor resolvePage() {
		return newPage(request.getAdSpaceId(), 7);
	}

	@Override
	public final int getPageIndex() {
		return 2;
	}

	@Override
	public final int getCacheType() {
		return 1;
	}

	@Override
	public final boolean filterAds(List ads) {
		// add returns true only for a tag's first ad in this batch, so each date folder is cleared
		// once and then filled.
		Set<String> dates = new HashSet<String>();
		for (TorchAd candiate : (List<TorchAd>) ads) {
			Logger.debug("offline ad save start");
			String today = DateUtils.formatDateOffset("yyyy-MM-dd", 0);
			try {
				// Ads whose tag compares to today as 1 are skipped, the same result that makes
				// OfflineSplashTask delete a date folder; an unparsable tag is logged and skipped.
				if (DateUtils.compareDates(today, candiate.getAdData().getTag(), "yyyy-MM-dd") != 1) {
					new OfflineAdCacher(candiate, dates.add(candiate.getAdData().getTag()));
				}
			} catch (ParseException e) {
				Logger.error(e);
			}
		}

		return false;
	}

	@Override
	public final void onResponse(JSONObject cloudConfig) {
		if (cloudConfig != null) {
			JSONArray preloadList = JsonUtil.getJsonArray(cloudConfig, "preload_videos");
			String cacheDir = CachePaths.getAdResDir();
			for (int i = 0; i < preloadList.length(); i++) {
				String preloadUrl = preloadList.optJSONObject(i).optString("url");
				String preloadMd5 = preloadList.optJSONObject(i).optString("md5");
				WifiDownloadManager.getInstance().addDownloadTask(new DownloadRequest(preloadUrl, cacheDir, "", "", preloadMd5));
			}

			JSONArray pollConfList = JsonUtil.getJsonArray(cloudConfig, "polling_conf");
			for (int i = 0; i < pollConfList.length(); i++) {
				JSONObject pollConf = JsonUtil.getJsonObjectAt(pollConfList, i);
				String spaceId = pollConf.optString("spaceid", "");
				// Stored under the key the scheduler builds from the space id, so it reads these values.
				SplashConfig conf = SplashConfigRegistry.getInstance().getConfig(CipherUtil.buildKey(spaceId, "^ag{1}"));
				// Both values are seconds. A missing interval stores 0, so getPollingInterval
				// falls back to the cloud hourly value; a missing start stores 0 instead of the 30
				// s default.
				conf.setInterval(pollConf.optInt("interval", 0));
				conf.setStartDelay(pollConf.optInt("start", 0));
			}
		}
	}

	public static boolean hasOfflineAd(String spaceId) {
		try {
			File today = new File(CachePaths.getOlDir(spaceId) + DateUtils.formatDateOffset("yyyy-MM-dd", 0) + "/");
			String[] offlineFiles = today.list();
			if (offlineFiles == null || offlineFiles.length <= 0) {
				return false;
			}
			// adId_position_sequence.d
			int start = offlineFiles[0].indexOf("_", 1) + 1;
			int end = offlineFiles[0].indexOf("_", start);
			if (end == -1) {
				return false;
			}
			long position = Long.parseLong(offlineFiles[0].substring(start, end));
			if (position > 1000) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable t) {
		}
		// Any failure, such as a non-numeric position, ends here as false.
		return false;
	}

	public static LoadResult loadOfflineAd(String spaceId) {
		File today = new File(CachePaths.getOlDir(spaceId) + DateUtils.formatDateOffset("yyyy-MM-dd", 0) + "/");
		String[] offlineFiles = today.list(new OfflineFileFilter());
		LoadResult retval = new LoadResult();
		if (offlineFiles == null || offlineFiles.length <= 0) {
			retval.status = ResultStatus.FAILURE;
			retval.code = 11000009;
			retval.message = "no offline";
			return retval;
		}

		// Files are tried in list order and the first passing all checks wins; a null parse or an
		// exception moves on, but a non-local video or image ends the search at once.
		for (String offlineFile : offlineFiles) {
			try {
				String content = FileUtils.readText(new File(today, offlineFile));
				AdFactory.init();
				TorchAd torchAd = AdFactory.parseAd(1, new JSONObject(content));
				if (torchAd == null) {
					continue;
				}
				JSONObject ad = torchAd.getAdData().getJsonField(false);
				String video = ad.optString("video", "");
				if (!isLocalUrl(video)) {
					retval.status = ResultStatus.FAILURE;
					retval.code = 11000011;
					retval.message = "video not offline";
					return retval;
				}

				OfflineSplashScheduler scheduler = OfflineSchedulerRegistry.getInstance().getTask(spaceId);
				// Images must be local only when the space's scheduler runs with autoStart.
				if (scheduler != null && scheduler.autoStart) {
					String content_img = ad.optString("contentimg", "");
					String logo_img = ad.optString("logo", "");
					String themeUrl = ad.optString("linkedimg", "");
					if (!isLocalUrl(content_img) || !isLocalUrl(logo_img) || !isLocalUrl(themeUrl)) {
						retval.status = ResultStatus.FAILURE;
						retval.code = 11000010;
						retval.message = "image not offline";
						return retval;
					}
				}
				retval.status = ResultStatus.SUCCESS;
				AdFactory.init();
				retval.bridgeObject = AdFactory.buildBridgeObject(torchAd, 2);
				break;
			} catch (Exception e) {
				retval.status = ResultStatus.FAILURE;
				retval.code = 11000012;
				retval.message = e.toString();
				Logger.error(e);
			}
		}
		// If every file parses to null, this method sets no status on retval.
		return retval;
	}

	/**
	 * An empty URL counts as local, so an ad without that asset passes.
	 */
	private static boolean isLocalUrl(String url) {
		return url.equals("") || url.startsWith("file://");
	}
}
