package com.ak.torch.core.cache2;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

/**
 * 緩存文件過濾器。
 * <p>它可以根據指定的pid前綴來限制過濾的文件。</p>
 */
final class CacheFileFilter implements FileFilter {

    private String key;

    CacheFileFilter(String key) {
        this.key = key;
    }

    @Override
    public final boolean accept(File file) {
        // Lowercased before matching, and so is the key, so the pid prefix matches in any case.
        String filename = file.getName().toLowerCase();
        return TextUtils.isEmpty(key)
                ? filename.endsWith(".dat")
                : filename.endsWith(".dat") && filename.startsWith(key.toLowerCase());
    }

}
