package com.ak.torch.core.loader.offline;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {

	private SplashLoadTask loader;

	TimeoutTask(SplashLoadTask splashLoadTask) {
		this.loader = splashLoadTask;
	}

	@Override
	public final void run() {
		// The timer has done its one task; cancelling it ends its thread.
		this.loader.cancelTimer();
		// On timeout a successful offline result is still used; otherwise failure 11000009 is
		// reported.
		if (!this.loader.useCachedAd()) {
			if (this.loader.tryComplete()) {
				this.loader.listener.configure(2, this.loader.startTime, this.loader.adRequest.getAdSpaceId(), null);
				this.loader.listener.reportFailure(11000009, "no offline");
			}
		}
	}

}
