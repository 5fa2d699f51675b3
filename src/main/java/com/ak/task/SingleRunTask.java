/*
 * Lets doWork run at most once per timeout across every process that shares the stamp files. The
 * stamp file under getBaseDir() plus the key holds the last run time as digits, and the sibling
 * "_locker" file is locked through FileLocker while the stamp is read and rewritten, so two
 * processes cannot both see it as expired. With resetOnly, every run rewrites the stamp and does
 * the work.
 */
package com.ak.task;

import android.text.TextUtils;

import com.ak.util.date.DateUtils;
import com.ak.file.FileUtils;
import com.ak.util.log.Logger;

import java.io.File;

public abstract class SingleRunTask extends RepeatTask {

    private File stampFile;
    private File lockFile;

    private boolean resetOnly;
    private long timeout;
    private String key;

    public SingleRunTask(String key, long timeout) {
        this(key, timeout, false);
    }

    public SingleRunTask(String key, long timeout, boolean resetOnly) {
        this.key = key;
        this.timeout = timeout;
        this.resetOnly = resetOnly;
        // An empty key leaves both files null; the stamp and lock files are created only when
        // missing.
        if (!TextUtils.isEmpty(key)) {
            try {
                this.stampFile = new File(getStampPath());
                FileUtils.createIfMissing(this.stampFile);

                this.lockFile = new File(getStampPath() + "_locker");
                FileUtils.createIfMissing(this.lockFile);
            } catch (Throwable ex) {
            }
        }
    }

    @Override
    protected void execute() {
        if (isTimedOut()) {
            Logger.debug("singleRun OverTime True:"+key);
            doWork();
        } else {
            Logger.debug("singleRun OverTime False:"+key);
        }
    }

    private String getStampPath() {
        return getBaseDir() + key;
    }

    /**
     * The monitor keeps threads of this instance apart, while the file lock keeps other processes
     * out, since a JVM holds file locks per process.
     */
    private synchronized boolean isTimedOut() {
        FileLocker locker = new FileLocker(lockFile.getPath());
        try {
            if (locker.lock()) {
                long current = DateUtils.currentTimeOrZero();
                if (resetOnly) {
                    FileUtils.writeText(stampFile, String.valueOf(current));
                    return true;
                } else {
                    String stamp = FileUtils.readText(stampFile);
                    // A stamp that is not a number (an interrupted write) is rewritten like a
                    // missing one.
                    if (!TextUtils.isEmpty(stamp) && TextUtils.isDigitsOnly(stamp)) {
                        long last = Long.parseLong(stamp);
                        // With a timeout of 60000, a stamp of 1000 and a current time of 62000,
                        // the gap 61000 exceeds 60000, so the stamp is rewritten and the work
                        // runs; a gap equal to the timeout does not.
                        if (current - last > timeout) {
                            FileUtils.writeText(stampFile, String.valueOf(current));
                            return true;
                        }
                    } else {
                        FileUtils.writeText(stampFile, String.valueOf(current));
                        return true;
                    }
                }
            }
        } catch (Throwable ex) {
        } finally {
            // Released on every path: unlock also closes the file a failed lock() left open.
            locker.unlock();
        }
        // Also reached when the lock is not granted or any Throwable is swallowed, so such
        // failures skip the work for this run.
        return false;
    }

    /**
     * Gives the result of deleteRecursively on the stamp file, or false if it throws.
     */
    public final boolean removeStamp() {
        boolean ret = false;
        try {
            ret = FileUtils.deleteRecursively(stampFile);
        } catch (Throwable e) {
        }
        return ret;
    }

    protected abstract void doWork();

    protected abstract String getBaseDir();
}
