/*
 * Base Runnable for TaskScheduler that carries a task's delay, interval and repeat limit and a key
 * from AppContext.getId() under which the scheduler stores its future. run() counts calls, runs
 * execute(), and cancels the task through the scheduler once the limit is passed.
 */
package com.ak.task;

import com.ak.util.AppContext;

public abstract class RepeatTask implements Runnable {

	private String         taskKey;          // 可选的任务id,默认为进程内唯一的id.
	protected int          repeatCount;      // 重复的次数, 默认执行1次, -1为一直执行;
	private long           interval;       // 执行的间隔
	private long           delay;          // 延迟
	private int            runCount;         // 已经执行的次数

	public RepeatTask() {
        runCount = 0;                    // 已经执行次数
        interval = 0;                    // 时间间隔,毫秒
        repeatCount = 1;                 // 执行次数,-1表示一直执行
        delay = 0;                       // 如果是第一次执行,可以指定一个初始延迟时间
        taskKey = AppContext.getId();         // key id,每个任务各自的
	}

    public final long getDelay() {
        return delay;
    }

    public final String getKey() {
        return taskKey;
    }

    public final long getInterval() {
        return interval;
    }

    public final int getRepeatCount() {
        return repeatCount;
    }

    public final void setInterval(long interval) {
        this.interval = interval;
    }

    public final void setDelay(long delay) {
        this.delay = delay;
    }

    public final void runForever(){
        repeatCount = Integer.MAX_VALUE;
    }

	/**
	 * With repeatCount 3, calls one to three execute; the fourth call sees runCount 4, cancels,
	 * resets the count to 0 and returns without executing.
	 */
	public void run() {
		// count = -1 一直执行
		if (repeatCount > 0) {
			runCount++;
			if (runCount > repeatCount) {
				TaskScheduler.getInstance().cancel(this);
				runCount = 0;
				return;
			}
		}
		execute();

		// A single-run task removes its own future from the scheduler's map right after executing.
		if (this.repeatCount == 1) {
			TaskScheduler.getInstance().cancel(this);
		}
	}

	/**
	 * 任务执行.
	 */
	protected abstract void execute();
}
