package com.ak.task;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Test helper: runs what TaskScheduler holds now, instead of after the tasks' delays.
 */
public final class ScheduledTasks {

    private static ScheduledThreadPoolExecutor executor() throws Exception {
        Field field = TaskScheduler.class.getDeclaredField("executor");
        field.setAccessible(true);
        return (ScheduledThreadPoolExecutor) field.get(TaskScheduler.getInstance());
    }

    /** Drops the tasks earlier tests left scheduled. */
    public static void clear() throws Exception {
        // Clearing the queue does not stop a task a worker has already taken.
        executor().getQueue().clear();
    }

    /**
     * Runs each scheduled task once on this thread; a periodic one is scheduled again. A task that
     * cancels its own future interrupts the running thread, so the flag is cleared after each.
     */
    public static void runPending() throws Exception {
        ScheduledThreadPoolExecutor executor = executor();
        // Work on a snapshot: a periodic task puts itself back into the queue when run, and would
        // otherwise be met again in this loop.
        for (Runnable task : executor.getQueue().toArray(new Runnable[0])) {
            // remove fails for a task a worker already took, so each task runs at most once here.
            if (executor.remove(task)) {
                task.run();
                Thread.interrupted();
            }
        }
    }
}
