/*
 * Keeps one pending OfflineSplashTask for a space in TaskScheduler; each task run calls
 * scheduleOffline again, so polling continues as a chain of single tasks.
 */
package com.ak.torch.core.loader.offline;

import com.ak.ad.request.AdRequest;
import com.ak.ad.request.CipherUtil;
import com.ak.util.log.Logger;
import com.ak.task.SingleRunTask;
import com.ak.task.TaskScheduler;

public final class OfflineSplashScheduler {

	private SingleRunTask task;

	AdRequest adRequest;

	/**
	 * Read by OfflineAdCacher and OfflineLoader to decide whether assets are fetched and must be
	 * local.
	 */
	public boolean autoStart = true;

	SplashConfig splashConfig;

	private boolean started = false;

	public OfflineSplashScheduler(AdRequest adRequest) {
		this.adRequest = adRequest;
	}

	public final void start(boolean autoStart) {
		this.autoStart = autoStart;
		// Only the first call schedules; later calls still overwrite autoStart.
		if (!this.started) {
			this.started = true;
			this.scheduleOffline(false, false);
		}
	}

	public final void runImmediately() {
		if (this.started) {
			if (this.task != null) {
				TaskScheduler.getInstance().cancel(this.task);
			}
			// Replaces the pending run with one due in 30 seconds; before start this does nothing.
			this.scheduleOffline(true, true);
			Logger.debug("immediateOffline");
		}
	}

	final void scheduleOffline(boolean immediately, boolean markRequested) {
		String key = CipherUtil.buildKey(adRequest.getAdSpaceId(), "^ag{1}");
		splashConfig = SplashConfigRegistry.getInstance().getConfig(key);
		long interval = splashConfig.getPollingInterval();
		task = new OfflineSplashTask(this, "offlineSplash_" + adRequest.getAdSpaceId(), interval, markRequested);
		if (immediately) {
			task.setDelay(30000);
		} else {
			task.setDelay(splashConfig.getNextDelay());
		}
		Logger.debug("of_task_" + adRequest.getAdSpaceId() + "_interval:" + interval + "  delat:" + task.getDelay());
		TaskScheduler.getInstance().schedule(task);
	}
}
