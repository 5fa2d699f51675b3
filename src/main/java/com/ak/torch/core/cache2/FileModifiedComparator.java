/*
 * Orders files by last-modified time, oldest first. DiskCacheManager uses it to sort cache
 * listings.
 */
package com.ak.torch.core.cache2;

import java.io.File;
import java.util.Comparator;

/**
 * 文件時間的比較器。
 * <p>它會比較文件的最後修改時間。</p>
 */
final class FileModifiedComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        // The long difference is reduced to its sign, so a large gap cannot overflow an int
        // result.
        long diff = ((File) o1).lastModified() - ((File) o2).lastModified();
        if (diff > 0) return 1;
        else if (diff == 0) return 0;
        else return -1;
    }
    @Override
    public final boolean equals(Object obj) {
        return true;
    }
}
