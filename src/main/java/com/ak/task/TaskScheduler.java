/*
 * Process-wide scheduler that runs RepeatTasks on a pool of four threads and keeps each task's
 * ScheduledFuture by its key, so cancel, which RepeatTask also calls on itself, can stop and
 * forget it. A task with repeatCount 1 runs once after its delay; any other runs at a fixed rate.
 */
package com.ak.task;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {

	private static volatile TaskScheduler instance = null;

	public static TaskScheduler getInstance() {
		if (instance == null) {
			synchronized (TaskScheduler.class) {
				if (instance == null) {
					instance = new TaskScheduler();
				}
			}
		}
		return instance;
	}

	private ScheduledThreadPoolExecutor executor = null;

	private ConcurrentHashMap futures = null;

	private TaskScheduler() {
		try {
			executor = new ScheduledThreadPoolExecutor(4);
		} catch (Throwable e) {
		}
		futures = new ConcurrentHashMap(8);
	}

	/**
	 * 单次任务延迟执行,否则按间隔重复执行
	 * @param task
	 */
	public final void schedule(RepeatTask task) {
		if (task != null) {
			try {
				// Times are in milliseconds; scheduleAtFixedRate rejects an interval of zero or
				// less with an exception that is swallowed here, so a repeating task left at the
				// default interval of 0 is never scheduled.
				ScheduledFuture future = task.getRepeatCount() == 1 ? getExecutor().schedule(task, task.getDelay(), TimeUnit.MILLISECONDS) : getExecutor().scheduleAtFixedRate(task, task.getDelay(), task.getInterval(), TimeUnit.MILLISECONDS);
				// Futures are kept by task key, which defaults to an id of the task's own, so only
				// a task given the same key replaces an entry.
				futures.put(task.getKey(), future);
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Builds the pool lazily when the constructor failed to create it.
	 */
	private ScheduledThreadPoolExecutor getExecutor() {
		if (executor == null) {
			executor = new ScheduledThreadPoolExecutor(4);
		}
		return executor;
	}

	/**
	 * cancel(true) interrupts a running task, so a RepeatTask cancelling itself from run() sets
	 * its own thread's interrupt flag; keys with no stored future are ignored.
	 */
	public final void cancel(RepeatTask task) {
		if (task != null && futures.containsKey(task.getKey())) {
			//把执行的任务移除掉
			((ScheduledFuture) futures.get(task.getKey())).cancel(true);
			futures.remove(task.getKey());
		}
	}
}
