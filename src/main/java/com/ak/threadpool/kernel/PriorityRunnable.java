/*
 * Base class for named, prioritised tasks. run() renames the current worker thread and sets its
 * priority, and a pooled thread keeps both for later tasks.
 */
package com.ak.threadpool.kernel;

/**
 * 带名称和优先级的后台任务。
 * <p>子类在 run() 开头调用 super.run(): 工作线程改用任务名, 优先级设为 priority (Thread.MIN_PRIORITY..MAX_PRIORITY)。</p>
 */
public abstract class PriorityRunnable implements Runnable {

    private final String name;
    private final int priority;

    public PriorityRunnable(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        thread.setName(name);
        thread.setPriority(priority);
    }
}
