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

		switch (((Integer) args[0]).intValue()) {
			case 100:
			{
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
				String key_22 = (String) args[1];
				Logger.debug("pauseDownload: key" + key_22);
				TorchAd ad_22 = ResponseCache.getEntry(key_22);
				if (ad_22 == null) {
					break;
				}
				if ((ad_22.getAdData().getType() == 1) && (!TextUtils.isEmpty(ad_22.getAdData().getListener().url))) {
					ApkDownloadManager.getInstance().pauseDownload(ad_22);
				}
				break;
			}

			case 23:
			{
				String key_23 = (String) args[1];
				Logger.debug("cancelDownload: key" + key_23);
				TorchAd ad_23 = ResponseCache.getEntry(key_23);
				if (ad_23 == null) {
					break;
				}
				if ((ad_23.getAdData().getType() == 1) && (!TextUtils.isEmpty(ad_23.getAdData().getListener().url))) {
					ApkDownloadManager.getInstance().cancelDownload(ad_23);
				}
				break;
			}

			case 21:
			{
				String key_21 = (String) args[2];
				Logger.debug("startDownload: key" + key_21);
				TorchAd ad_21 = ResponseCache.getEntry(key_21);
				if (ad_21 == null) {
					break;
				}
				if ((ad_21.getAdData().getType() == 1) && (!TextUtils.isEmpty(ad_21.getAdData().getListener().url))) {
					ApkDownloadManager.getInstance().startDownload(key_21, ad_21.getAdData().getListener().url, 1);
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
		if (apkListener != null) {
			ApkDownloadManager.getInstance().setCallback(new ApkCallBackProxy(apkListener));
		}
		else {
			ApkDownloadManager.getInstance().setCallback(null);
		}
	}
}
