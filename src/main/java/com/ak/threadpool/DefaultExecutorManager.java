/*
 * A lazily created singleton runs PriorityRunnable tasks on a cached thread pool. Each task is
 * wrapped so any Throwable is caught and passed to the current CatchCallBack, or dropped when none
 * is set.
 */
package com.ak.threadpool;

import com.ak.threadpool.kernel.CatchCallBack;
import com.ak.threadpool.kernel.PriorityRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共用的后台线程池; 任务抛出的异常交给 CatchCallBack, 不会结束进程。
 */
public final class DefaultExecutorManager {

    private static volatile DefaultExecutorManager instance;

    /**
     * A cached pool creates threads as needed and reuses idle ones, so tasks do not queue and the
     * thread count has no fixed limit.
     */
    private final ExecutorService background = Executors.newCachedThreadPool();
    private volatile CatchCallBack catchCallBack;

    private DefaultExecutorManager() {
    }

    public static DefaultExecutorManager getInstance() {
        if (instance == null) {
            synchronized (DefaultExecutorManager.class) {
                if (instance == null) {
                    instance = new DefaultExecutorManager();
                }
            }
        }
        return instance;
    }

    public void setCatchCallBack(CatchCallBack callBack) {
        this.catchCallBack = callBack;
    }

    public void forBackground(final PriorityRunnable task) {
        background.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    // The volatile field is read once, so a concurrent setCatchCallBack(null)
                    // cannot clear it between the check and the call.
                    CatchCallBack callBack = catchCallBack;
                    if (callBack != null) {
                        callBack.onExceptionCatched(e);
                    }
                }
            }
        });
    }
}
