/*
 * Background job that creates an OnlineSplashLoader for its SplashLoadTask, stores it in the
 * task's onlineLoader for SplashLoadCallback to use, and loads the first page.
 */
package com.ak.torch.core.loader.offline;

import com.ak.threadpool.kernel.PriorityRunnable;

final class OfflineFallbackRunnable extends PriorityRunnable {

	private SplashLoadTask loader;

	OfflineFallbackRunnable(SplashLoadTask splashLoadTask, String name) {
		super(name, 1);
		this.loader = splashLoadTask;
	}

	@Override
	public final void run() {
		super.run();
		this.loader.onlineLoader = new OnlineSplashLoader(this.loader.adRequest, new SplashLoadCallback(this.loader));
		this.loader.onlineLoader.loadFirstPage();
	}

}
