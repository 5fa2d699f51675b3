/*
 * Receives any Throwable thrown by a task in DefaultExecutorManager's pool.
 */
package com.ak.threadpool.kernel;

/**
 * 线程池任务抛出的异常; 在出错的工作线程上回调
 */
public interface CatchCallBack {

    void onExceptionCatched(Throwable e);
}
