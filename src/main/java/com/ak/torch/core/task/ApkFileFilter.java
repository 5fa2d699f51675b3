/*
 * Accepts files whose name ends in .apk in any letter case; CacheCleanTask uses it to pick apks in
 * the precache directory.
 */
package com.ak.torch.core.task;

import java.io.File;
import java.io.FileFilter;

final class ApkFileFilter implements FileFilter {
    @Override
    public final boolean accept(File path) {
        return path.getName().toLowerCase().endsWith(".apk");
    }
}
