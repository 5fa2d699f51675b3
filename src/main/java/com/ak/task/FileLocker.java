/*
 * Holds an exclusive file lock on one path to keep processes apart. The constructor opens the file
 * for writing, creating or truncating it, lock() waits until the lock is granted, and unlock()
 * releases it and closes the channel and stream. Since unlock closes the channel, an instance
 * serves one lock and unlock pair; any failure is logged and leaves lock() returning false.
 */
package com.ak.task;

import com.ak.util.log.Logger;

import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class FileLocker {

    private FileOutputStream outputStream = null;
    private FileChannel channel = null;
    private FileLock lock = null;

    public FileLocker(String path) {
        try {
            outputStream = new FileOutputStream(path);
            channel = outputStream.getChannel();
        } catch (Throwable ex) {
            Logger.error(ex);
        }
    }

    /**
     * Gives false when the constructor could not open the file or the lock call throws.
     */
    public final synchronized boolean lock() {
        boolean ret = false;
        if (channel != null) {
            try {
                // channel.lock() blocks until it is granted, so this may wait.
                lock = channel.lock();
                if (lock != null) {
                    ret = true;
                }
            } catch (Throwable ex) {
                Logger.error(ex);
            }
        }
        return ret;
    }

    /**
     * Each step is guarded on its own, so a failed release still lets the channel and stream
     * close.
     */
    public final synchronized void unlock() {
        if (lock != null) {
            try {
                lock.release();
            } catch (Throwable ex) {
                Logger.error(ex);
            }
        }

        if (channel != null) {
            try {
                channel.close();
            } catch (Throwable ex) {
                Logger.error(ex);
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Throwable ex) {
                Logger.error(ex);
            }
        }
    }
}
