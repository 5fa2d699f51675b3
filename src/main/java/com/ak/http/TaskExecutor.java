/*
 * A process-wide singleton around a thread pool with no core threads, no thread limit and a
 * SynchronousQueue handoff. Each task runs at once on an idle or new thread, and idle threads end
 * after 10 seconds.
 */
package com.ak.http;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {

	private static TaskExecutor instance = null;
	/**
	 * Static, but assigned only in the private constructor, which the synchronized getInstance
	 * runs once.
	 */
	private static ThreadPoolExecutor pool = null;
	private Object lock = new Object();

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	private TaskExecutor() {
		pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
	}

	public final void execute(HttpTask task) {
		synchronized (lock) {
			try {
				// A rejected task is dropped silently, and its listener gets no callback.
				pool.execute(task);
			} catch (Throwable ignored) {
			}
		}
	}
}
