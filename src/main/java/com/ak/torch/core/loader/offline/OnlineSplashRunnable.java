/*
 * Background job that builds an OnlineSplashLoader reporting to SplashLoadCallback, keeps it in
 * the SplashLoadTask's onlineLoader field and loads the first page.
 */
package com.ak.torch.core.loader.offline;

import com.ak.threadpool.kernel.PriorityRunnable;

final class OnlineSplashRunnable extends PriorityRunnable {

	private SplashLoadTask loader;

	OnlineSplashRunnable(SplashLoadTask splashLoadTask, String name) {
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
