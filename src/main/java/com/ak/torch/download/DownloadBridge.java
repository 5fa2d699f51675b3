/*
 * Routes integer-coded commands, passed as an Object array, to the singleton APK download manager.
 * Code 100 installs or clears its callback. Codes 21, 22 and 23 look an ad up in ResponseCache by
 * key and then start, pause or cancel its download. Every path returns null.
 */
package com.ak.torch.download;

import android.text.TextUtils;

import com.ak.torch.model.TorchAd;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.download.extend.ApkCallBackProxy;
import com.ak.torch.download.extend.ApkDownloadManager;
import com.ak.util.log.Logger;

public final class DownloadBridge
{

	// args[0] holds the command code; the remaining entries are its arguments
	public static Object invoke(Object[] args)
	{
		if (args == null || args.length <= 0) {
			return null;
		}

		// args[0] is cast to Integer, so a different type throws; unknown codes fall to default
		// and do nothing.
		switch (((Integer) args[0]).intValue()) {
			case 100:
			{
				// A missing or null second argument clears the callback instead of failing.
				if (args.length == 1 || args[1] == null) {
					setApkListener(null);
				}
				else {
					setApkListener((BridgeObject) args[1]);
				}
				break;
			}

			case 22:
			{
				String key = (String) args[1];
				Logger.debug("pauseDownload: key" + key);
				TorchAd ad = ResponseCache.getEntry(key);
				if (ad == null) {
					break;
				}
				// Only type-1 ads whose listener has a non-empty url are acted on; others, and
				// unknown keys, are skipped silently.
				if ((ad.getAdData().getType() == 1) && (!TextUtils.isEmpty(ad.getAdData().getListener().url))) {
					ApkDownloadManager.getInstance().pauseDownload(ad);
				}
				break;
			}

			case 23:
			{
				String key = (String) args[1];
				Logger.debug("cancelDownload: key" + key);
				TorchAd ad = ResponseCache.getEntry(key);
				if (ad == null) {
					break;
				}
				if ((ad.getAdData().getType() == 1) && (!TextUtils.isEmpty(ad.getAdData().getListener().url))) {
					ApkDownloadManager.getInstance().cancelDownload(ad);
				}
				break;
			}

			case 21:
			{
				// Unlike pause and cancel, start reads its key from args[2], so args[1] is ignored
				// here.
				String key = (String) args[2];
				Logger.debug("startDownload: key" + key);
				TorchAd ad = ResponseCache.getEntry(key);
				if (ad == null) {
					break;
				}
				if ((ad.getAdData().getType() == 1) && (!TextUtils.isEmpty(ad.getAdData().getListener().url))) {
					// The level is always 1 from this path.
					ApkDownloadManager.getInstance().startDownload(key, ad.getAdData().getListener().url, 1);
				}
				break;
			}

			default:
				break;
		}
		return null;
	}

	private static void setApkListener(BridgeObject apkListener)
	{
		Logger.debug("setAPKListener");
		// A non-null bridge object is wrapped in a proxy; null removes the callback.
		if (apkListener != null) {
			ApkDownloadManager.getInstance().setCallback(new ApkCallBackProxy(apkListener));
		}
		else {
			ApkDownloadManager.getInstance().setCallback(null);
		}
	}
}
