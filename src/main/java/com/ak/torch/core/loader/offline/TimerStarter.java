/*
 * Creates the task's Timer and schedules a TimeoutTask after its delay, keeping the Timer so
 * cancelTimer can stop it.
 */
package com.ak.torch.core.loader.offline;

import java.util.Timer;

final class TimerStarter implements Runnable {

	private SplashLoadTask loader;

	TimerStarter(SplashLoadTask splashLoadTask) {
		this.loader = splashLoadTask;
	}

	@Override
	public final void run() {
		this.loader.timer = new Timer();
		this.loader.timer.schedule(new TimeoutTask(this.loader), this.loader.delay);
	}

}
