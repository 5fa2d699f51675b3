/*
 * Combines the installed-app check with the DownloadEngine record for a download id into one
 * status code. Installation wins over any record, so an app installed outside this download still
 * reads as INSTALLED. Otherwise the record's status is mapped, and a finished download whose file
 * is gone reads as CANCELLED.
 */
package com.ak.downloader;

import com.ak.downloader.model.DownloadInfo;
import com.ak.filter.AdBlacklist;

import java.io.File;

/**
 * 广告应用在本机的状态, 决定点击下载时做什么
 */
public final class ApkStatusChecker {

    /** 没有下载记录 */
    public static final int NONE = 0;
    /** 排队、连接或接收中 */
    public static final int DOWNLOADING = 1;
    /**
     * Paused by a call to pause, or left unfinished when the process ended, since the engine
     * reloads such records as paused.
     */
    public static final int PAUSED = 2;
    /** 已下载完, 文件还在, 未安装 */
    public static final int DOWNLOADED = 3;
    /**
     * The last attempt failed; download or resume continues it from the partial file.
     */
    public static final int FAILED = 4;
    /** 已取消, 或下载完的文件已不在 */
    public static final int CANCELLED = 5;
    /** 包管理器查得到该应用 (含被停用的) */
    public static final int INSTALLED = 6;

    /**
     * @param id          下载 id
     * @param packageName 广告给出的包名; 记录里的包名也会查
     */
    public static int check(String id, String packageName) {
        DownloadInfo info = DownloadEngine.getInstance().getById(id);
        // Both package names are tried because the ad's and the record's may differ; a null record
        // skips the second.
        if (isOnDevice(packageName) || (info != null && isOnDevice(info.getPackageName()))) {
            return INSTALLED;
        }
        if (info == null) {
            return NONE;
        }
        switch (info.getStatus()) {
            case DownloadInfo.STATUS_WAITING:
            case DownloadInfo.STATUS_STARTED:
            case DownloadInfo.STATUS_DOWNLOADING:
                return DOWNLOADING;
            case DownloadInfo.STATUS_PAUSED:
                return PAUSED;
            case DownloadInfo.STATUS_FINISHED:
                // Only the file's existence is checked here, not its md5 as the engine does before
                // reusing it.
                return new File(info.getSavePath() + info.getFileName()).exists() ? DOWNLOADED : CANCELLED;
            case DownloadInfo.STATUS_FAILED:
                return FAILED;
            default:
                // Covers STATUS_CANCELLED and any status not listed above.
                return CANCELLED;
        }
    }

    private static boolean isOnDevice(String packageName) {
        return AdBlacklist.isInstalled(packageName) || AdBlacklist.isLaunchForbidden(packageName);
    }
}
