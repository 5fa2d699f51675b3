/*
 * Holds at most one waiting callback in a process-wide singleton: pause sets it, and resume hands
 * it out once.
 */
package com.ak.torch.core.splash;

import com.ak.torch.common.base.ActionCallBack;

/**
 * 点击打开链接后，等待的 shell 回调（开屏等）在 deeplink 打开其他应用时得到通知，只通知一次。
 */
public final class SplashOrchestrator {
    private static final SplashOrchestrator instance = new SplashOrchestrator();

    private ActionCallBack waiting;

    private SplashOrchestrator() {
    }

    public static SplashOrchestrator getInstance() {
        return instance;
    }

    /**
     * 记下本次点击的回调（取代之前等待的）；null 表示没有等待的回调。
     */
    public synchronized void pause(ActionCallBack callBack) {
        waiting = callBack;
    }

    /**
     * deeplink 已打开其他应用：通知等待的回调。
     */
    public void resume() {
        ActionCallBack callBack;
        // The callback is taken and cleared under the lock but called outside it, so two resume
        // calls notify at most once and onAppOpened runs without holding the monitor.
        synchronized (this) {
            callBack = waiting;
            waiting = null;
        }
        if (callBack != null) {
            callBack.onAppOpened();
        }
    }
}
