/*
 * Installs a process-wide uncaught exception handler that sends an ErrorReport for crashes whose
 * stack trace mentions com.ak and then passes every crash on to the handler that was there before.
 * install also registers a catch callback on DefaultExecutorManager that reports exceptions caught
 * in its threads.
 */
package com.ak.torch.core.task;

import android.util.Log;

import com.ak.threadpool.DefaultExecutorManager;
import com.ak.threadpool.kernel.CatchCallBack;
import com.ak.torch.core.report.ErrorReport;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Captured before the constructor replaces the default handler, so it holds the handler that
     * was active beforehand.
     */
    private Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    private CrashHandler() {
        if (previousHandler != this) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public static void install() {
        new CrashHandler();

        // Exceptions caught by the executor are reported with code 700001, distinct from the
        // 700000 used for uncaught crashes.
        DefaultExecutorManager.getInstance().setCatchCallBack(new CatchCallBack() {
            public final void onExceptionCatched(Throwable e) {
                new ErrorReport(700001, "thread:" + Thread.currentThread().toString()).setCause(e).send();
            }
        });
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        String stack = Log.getStackTraceString(e);
        // only report crashes that involve SDK code
        if ((stack != null) && (stack.contains("com.ak"))) {
            new ErrorReport(700000, "thread:" + t.toString()).setCause(e).send();
        }

        // Delegating keeps the app's normal crash handling for every exception, reported or not.
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }
}
