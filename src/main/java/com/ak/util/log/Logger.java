/*
 * Thin wrapper over android.util.Log that logs every message under one fixed tag.
 */
package com.ak.util.log;

import android.util.Log;

/**
 * SDK日志，统一使用一个TAG输出到android.util.Log
 */
public final class Logger {
    private static final String TAG = "TorchCore";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * 输出异常及其堆栈
     */
    public static void error(Throwable e) {
        // The throwable's toString is the message, with the stack trace attached.
        Log.e(TAG, String.valueOf(e), e);
    }
}
