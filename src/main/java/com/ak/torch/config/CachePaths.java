/*
 * Builds the string paths of the SDK's cache directories; every path ends in a separator and none
 * of these methods creates a directory. Download paths sit under a base that prefers external
 * storage, while the shared, ol, core, single, logcache, adbean and unactivetk paths sit under the
 * app data directory. Each path includes the root name "torch" plus separator, which the static
 * block sets before any method can run.
 */
package com.ak.torch.config;

import android.os.Environment;
import android.text.TextUtils;

import com.ak.base.file.PathUtil;

import java.io.File;

public final class CachePaths {
    private static String rootDirName;

    public static String getBaseDir() {
        String baseDir = PathUtil.getExternalDir();
        // Falls back to internal storage when the external directory is null or empty. The root
        // name is appended with no separator, so the result is only a well-formed path if PathUtil
        // returns a directory ending in one; for example getApkDir then yields the base, "torch/",
        // then "apk/".
        if (TextUtils.isEmpty(baseDir)) {
            baseDir = PathUtil.getInternalDir();
        }
        baseDir += CachePaths.rootDirName;
        return baseDir;
    }

    public static String getApkDir() {
        return getBaseDir() + "apk" + File.separator;
    }

    public static String getPrecacheDir() {
        return getBaseDir() + "precache" + File.separator;
    }

    public static String getInternalPrecacheDir() {
        return PathUtil.getDataDir() + "precache" + File.separator;
    }

    /**
     * Unlike getApkDir this always uses the external storage root and skips the fallback in
     * getBaseDir, so the two apk paths can differ.
     */
    public static String getExternalApkDir() {
        return Environment.getExternalStorageDirectory() + File.separator + CachePaths.rootDirName + "apk" + File.separator;
    }

    public static String getAdResDir() {
        return getBaseDir() + "adres" + File.separator + "pic" + File.separator;
    }

    public static String getSharedDir() {
        return PathUtil.getDataDir() + CachePaths.rootDirName + "shared" + File.separator;
    }

    public static String getOlDir(final String spaceId) {
        return PathUtil.getDataDir() + CachePaths.rootDirName + "ol" + File.separator + spaceId + File.separator;
    }

    public static String getCoreDir() {
        // When VersionUtil.compare returns "1.11" for this version, all versions share one core
        // directory; otherwise each SDK version gets its own subfolder named after the version
        // string.
        if (VersionUtil.compare("1.11", SdkConfig.getSdkVersion()).equals("1.11")) {
            return PathUtil.getDataDir() + CachePaths.rootDirName + "core" + File.separator;
        }
        return PathUtil.getDataDir() + CachePaths.rootDirName + "core" + File.separator + SdkConfig.getSdkVersion() + File.separator;
    }

    public static String getSingleDir() {
        return PathUtil.getDataDir() + CachePaths.rootDirName + "single" + File.separator;
    }

    public static String getLogCacheDir() {
        return PathUtil.getDataDir() + CachePaths.rootDirName + "logcache" + File.separator;
    }

    public static String getAdBeanDir() {
        return PathUtil.getDataDir() + CachePaths.rootDirName + "adbean" + File.separator;
    }

    public static String getUnactiveTokenDir() {
        return PathUtil.getDataDir() + CachePaths.rootDirName + "unactivetk" + File.separator;
    }

    static {
        CachePaths.rootDirName = "torch" + File.separator;
    }
}
