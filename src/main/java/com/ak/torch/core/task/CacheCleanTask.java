/*
 * Runs a cache cleanup on the task scheduler after a delay of 30000. It deletes log, resource and
 * bean files older than their day limits. When the parsed SDK version is above 1.3, it removes
 * directories with all-digit names under torch/opt. It then keeps only the five newest apks in the
 * precache directory and asks DiskCacheManager to clear expired entries.
 */
package com.ak.torch.core.task;

import com.ak.file.FileUtils;
import com.ak.task.RepeatTask;
import com.ak.task.TaskScheduler;
import com.ak.torch.core.cache2.DiskCacheManager;
import com.ak.torch.config.CachePaths;
import com.ak.torch.config.SdkConfig;
import com.ak.util.date.DateUtils;
import com.ak.util.log.Logger;
import com.ak.base.file.PathUtil;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

public final class CacheCleanTask extends RepeatTask {
    /**
     * Matches names made only of ASCII digits, such as pid directory names.
     */
    private static final Pattern numericPattern = Pattern.compile("^[0-9]*$");

    private CacheCleanTask() {
        setDelay(30000);
    }

    public static void start() {
        TaskScheduler.getInstance().schedule(new CacheCleanTask());
    }

    @Override
    protected final void execute() {
        // Age limits in days: logs 5, ad resources 10, ad beans 2.
        deleteOldFiles(CachePaths.getLogCacheDir(), 5);
        deleteOldFiles(CachePaths.getAdResDir(), 10);
        deleteOldFiles(CachePaths.getAdBeanDir(), 2);

        // If the version string fails to parse, the default 1.4 is kept, so the torch/opt cleanup
        // still runs.
        double sdkVersion = 1.4;
        try {
            sdkVersion = Double.valueOf(SdkConfig.getSdkVersion()).doubleValue();
        } catch (Throwable t) {
            Logger.debug("clearPidCores getsdkv err");
        }

        if (sdkVersion > 1.3) {
            String appCacheDir = PathUtil.getRootDir() + "torch/opt";
            File appCache = new File(appCacheDir);
            File[] listFiles = appCache.listFiles();

            if (listFiles != null) {
                int length = listFiles.length;
                for (int i = 0; i < length; i++) {
                    File pidDir = listFiles[i];
                    if ((pidDir.isDirectory()) && (numericPattern.matcher(pidDir.getName()).matches())) {
                        Logger.debug("clearPidCores del pid dir:" + pidDir.getAbsolutePath());
                        FileUtils.deleteRecursively(pidDir);
                    }
                }
            }
        } else {
            Logger.debug("clearPidCores sdkv too small:" + sdkVersion);
        }

        deleteOldApks(CachePaths.getPrecacheDir());
        DiskCacheManager.getInstance().clearExpired();
    }

    private static void deleteOldFiles(String path, int days) {
        File dir = new File(path);
        File[] files = dir.listFiles();

        if (files != null && files.length > 0) {
            long now = DateUtils.currentTimeOrZero();
            // Milliseconds in one day; for days = 5 the limit is 432,000,000 ms, computed in long
            // because the int is widened.
            long MAX_DAY_IN_MILLIS = 86400000;

            for (int i = 0; i < files.length; i++) {
                File file = files[i];

                // If the current time comes back as zero, the difference is negative and no file
                // is deleted.
                if (now - file.lastModified() > (days * MAX_DAY_IN_MILLIS)) {
                    file.delete();
                }
            }
        }
    }

    // keeps the five newest apks and deletes the rest
    private static void deleteOldApks(String orgPath) {
        File f = new File(orgPath);

        File files[] = f.listFiles(new ApkFileFilter());

        int keepCount = 5;
        // Five or fewer apks, or a missing directory, leave everything in place.
        if (files != null && files.length > keepCount) {

            // Sorted newest first, so with seven apks, indices 5 and 6, the two oldest, are
            // deleted.
            Arrays.sort(files, new FileTimeComparator());

            for (int i = keepCount; i < files.length; i++) {
                files[i].delete();
            }
        }
    }
}
