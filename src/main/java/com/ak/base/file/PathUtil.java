/*
 * Builds directory paths from the shared app context. Each ends with the file separator, so a file
 * name can be appended directly.
 */
package com.ak.base.file;

import com.ak.util.AppContext;

import java.io.File;

/**
 * 应用的存储目录，返回的路径都以"/"结尾
 */
public final class PathUtil {

    /**
     * 外部存储上的应用目录，不可用时为空串
     */
    public static String getExternalDir() {
        File dir = AppContext.getContext().getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, hence the empty
        // string.
        return dir == null ? "" : dir.getAbsolutePath() + File.separator;
    }

    /**
     * 内部存储的缓存目录
     */
    public static String getInternalDir() {
        return AppContext.getContext().getCacheDir().getAbsolutePath() + File.separator;
    }

    /**
     * 内部存储的文件目录，保存内核、日志、离线广告等数据
     */
    public static String getDataDir() {
        return AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * 应用数据的根目录，如/data/data/包名/
     */
    public static String getRootDir() {
        return AppContext.getContext().getApplicationInfo().dataDir + File.separator;
    }
}
