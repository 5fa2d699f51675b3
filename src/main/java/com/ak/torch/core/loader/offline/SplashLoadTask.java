/*
 * Runs one splash load for a space, racing an offline result read from disk against an online
 * request and a timeout. Each path reports through the LoaderBridge only if tryComplete succeeds,
 * so the listener hears at most one outcome; SplashLoadCallback, TimeoutTask and TimerStarter
 * share the task's package fields.
 */
package com.ak.torch.core.loader.offline;

import com.ak.ad.request.AdRequest;
import com.ak.util.AppContext;
import com.ak.base.LoadResult;
import com.ak.base.ResultStatus;
import com.ak.device.ConfigUtil;
import com.ak.threadpool.DefaultExecutorManager;
import com.ak.torch.core.ad.NativeSplashAd;
import com.ak.torch.core.loader.LoaderBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SplashLoadTask {

	private int mode;

	long startTime = -1;

	private AtomicBoolean completed = new AtomicBoolean(false);

	long delay;

	LoadResult result;

	OnlineSplashLoader onlineLoader;

	LoaderBridge listener;

	AdRequest adRequest;

	Timer timer;

	public SplashLoadTask(AdRequest adRequest, int mode, LoaderBridge listener) {
		this(adRequest, mode, 2000, -1, listener);
	}

	public SplashLoadTask(AdRequest adRequest, int mode, long timeout, long startTime, LoaderBridge listener) {
		this.mode = mode;
		this.listener = listener;
		this.adRequest = adRequest;
		this.startTime = startTime;
		// The timer fires 50 ms before the timeout, never under 150 ms: 2000 gives 1950, 100 gives
		// 150.
		if (timeout < 200) {
			this.delay = 150;
		} else {
			this.delay = timeout - 50;
		}

		// With no network the failure is reported directly and nothing else starts.
		if (!ConfigUtil.isConnected()) {
			listener.reportFailure(11000004, "network not connected");
			return;
		}

		AppContext.runWhenReady(new TimerStarter(this));

		switch (this.mode) {
			case 0: {
				// With a qualifying offline ad, mode 0 reads it first and goes online only if that
				// read fails; otherwise the online request starts first and the offline read runs
				// meanwhile, so callbacks may see a null result.
				if (OfflineLoader.hasOfflineAd(adRequest.getAdSpaceId())) {
					this.result = OfflineLoader.loadOfflineAd(adRequest.getAdSpaceId());
					if (!this.useCachedAd()) {
						DefaultExecutorManager.getInstance().forBackground(new OnlineSplashRunnable(this, "online_splash"));
					}
				} else {
					DefaultExecutorManager.getInstance().forBackground(new OfflineFallbackRunnable(this, "online_splash"));
					this.result = OfflineLoader.loadOfflineAd(adRequest.getAdSpaceId());
				}
				break;
			}
			case 1: {
				// Mode 1 is offline only and reports its result right away.
				this.result = OfflineLoader.loadOfflineAd(adRequest.getAdSpaceId());
				this.cancelTimer();
				if (this.result.status == ResultStatus.SUCCESS) {
					List bridgeObjects = new ArrayList();
					bridgeObjects.add(this.result.bridgeObject);
					if (this.tryComplete()) {
						this.listener.configure(2, startTime, adRequest.getAdSpaceId(),
								((NativeSplashAd) this.result.bridgeObject).handler.getTorchAd());
						this.listener.reportSuccess(bridgeObjects);
					}
				} else if (this.tryComplete()) {
					this.listener.configure(2, startTime, adRequest.getAdSpaceId(), null);
					this.listener.reportFailure(this.result.code, this.result.message);
				}
				break;
			}
		}
	}

	final boolean tryComplete() {
		return this.completed.compareAndSet(false, true);
	}

	/**
	 * Returns true whenever the offline read succeeded, even if another path already reported; it
	 * reports that ad only when it wins tryComplete.
	 */
	final boolean useCachedAd() {
		boolean useCached = false;
		if (this.result != null && this.result.status == ResultStatus.SUCCESS) {
			useCached = true;
			List bridgeObjects = new ArrayList();
			bridgeObjects.add(this.result.bridgeObject);
			if (this.tryComplete()) {
				this.listener.configure(2, this.startTime, adRequest.getAdSpaceId(), ((NativeSplashAd) this.result.bridgeObject).handler.getTorchAd());
				this.listener.reportSuccess(bridgeObjects);
			}
		}
		return useCached;
	}

	final void cancelTimer() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}
}
