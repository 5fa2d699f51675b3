/*
 * Online splash request whose createBridgeObject lets an ad through only when it is for today and
 * its video is absent or already local, queuing a remote video for wifi download instead.
 */
package com.ak.torch.core.loader.offline;

import android.text.TextUtils;

import com.ak.ad.request.AdRequest;
import com.ak.util.log.Logger;
import com.ak.util.date.DateUtils;
import com.ak.torch.model.TorchAd;
import com.ak.torch.config.CachePaths;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.ad.NativeSplashAd;
import com.ak.torch.core.loader.AdLoader;
import com.ak.torch.core.loader.LoaderListener;

import java.util.List;

import org.json.JSONObject;

/**
 * 在线splash请求
 */
public final class OnlineSplashLoader extends AdLoader {

	private TorchAd lastAd;

	public TorchAd getLastAd() {
		return lastAd;
	}

	public OnlineSplashLoader(AdRequest adRequest, LoaderListener listener) {
		super(adRequest);
		setListener(listener);
	}

	@Override
	public final boolean filterAds(List list) {
		return true;
	}

	@Override
	public final void onResponse(JSONObject response) {

	}

	@Override
	public final int getPageIndex() {
		return 0;
	}

	@Override
	public final int getCacheType() {
		return 2;
	}

	@Override
	public final BridgeObject createBridgeObject(TorchAd torchAd, int requestType) {
		// Set before any check, so getLastAd returns the last ad seen even when this method
		// returns null.
		lastAd = torchAd;
		BridgeObject bridgeObject = super.createBridgeObject(torchAd, requestType);
		if (bridgeObject != null) {
			NativeSplashAd splashAd = (NativeSplashAd) bridgeObject;
			String adDate = torchAd.getAdData().getTag();
			String today = DateUtils.formatDateOffset("yyyy-MM-dd", 0);
			// An empty tag is accepted; any other tag must equal today's yyyy-MM-dd date.
			if (!TextUtils.isEmpty(adDate) && !today.equals(adDate)) {
				return null;
			}
			String videoUrl = splashAd.handler.getExtras().optString("video", "");
			if (videoUrl.equals("") || videoUrl.startsWith("file://")) {
				Logger.debug("online splash return");
				return bridgeObject;
			} else {
				Logger.debug("online splash video downloading..");
				String md5 = splashAd.handler.getExtras().optString("video_md5", "");
				// The ad is dropped this time and its video is queued, to be MD5-checked after
				// download.
				WifiDownloadManager.getInstance().addDownloadTask(new DownloadRequest(videoUrl, CachePaths.getAdResDir(), "", "", md5));
			}
		}
		return null;
	}
}
