/*
 * Receives the outcome of the online loader started by SplashLoadTask and reports it through the
 * task's listener; tryComplete lets only the first of the online, offline and timeout paths
 * report.
 */
package com.ak.torch.core.loader.offline;

import com.ak.base.ResultStatus;
import com.ak.torch.core.loader.LoaderListener;

import java.util.List;

final class SplashLoadCallback implements LoaderListener {

	private SplashLoadTask loader;

	SplashLoadCallback(SplashLoadTask splashLoadTask) {
		this.loader = splashLoadTask;
	}

	@Override
	public final void onReportLog(String message) {
		if (this.loader.onlineLoader != null) {
			this.loader.onlineLoader.cancelTask();
			this.loader.onlineLoader = null;
		}
		// A successful offline result is reported instead; failure 11040001 is reported only once
		// the offline result exists and failed, otherwise the timeout decides.
		if (!this.loader.useCachedAd()) {
			if (this.loader.result != null && this.loader.result.status == ResultStatus.FAILURE) {
				this.loader.cancelTimer();
				if (this.loader.tryComplete()) {
					this.loader.listener.configure(2, this.loader.startTime, this.loader.adRequest.getAdSpaceId(), null);
					this.loader.listener.reportFailure(11040001, message);
				}
			}
		}
	}

	@Override
	public final void onAdsLoaded(List ads) {
		this.loader.cancelTimer();
		if (this.loader.tryComplete()) {
			this.loader.listener.configure(0, this.loader.startTime, this.loader.adRequest.getAdSpaceId(), this.loader.onlineLoader.getLastAd());
			this.loader.listener.reportSuccess(ads);
		}
	}

	@Override
	public final void onAdsLoadedWithId(String id, List ads) {

	}
}
