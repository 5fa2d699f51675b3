/*
 * Mutable holder for a cache lookup status and file; both fields start null.
 */
package com.ak.util;

import java.io.File;

/**
 * 本地缓存的查找结果，找到时file为缓存文件
 */
public final class CacheResult {
    public CacheStatus status;
    public File file;
}
