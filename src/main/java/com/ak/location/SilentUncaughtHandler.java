/*
 * Thread exception handler that does nothing, so an uncaught exception ends the thread without any
 * report.
 */
package com.ak.location;

final class SilentUncaughtHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
    }
}
