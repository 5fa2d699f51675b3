/*
 * The two outcomes of a cache lookup: found or not found.
 */
package com.ak.util;

/**
 * 本地缓存的查找状态
 */
public enum CacheStatus {
    FOUND,
    NOT_FOUND
}
