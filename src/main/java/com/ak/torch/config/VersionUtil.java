/*
 * Compares dotted version strings numerically, segment by segment.
 */
package com.ak.torch.config;

/**
 * 版本号比较
 */
public final class VersionUtil {

    /**
     * 按"."分段逐段比较数字，返回较大的版本，如("1.11", "1.9")为"1.11"；相同时返回a
     */
    public static String compare(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            // A missing segment counts as 0, so "1.0" and "1" are equal and a is returned. Every
            // segment must be a decimal integer, or parseInt throws NumberFormatException.
            int x = i < partsA.length ? Integer.parseInt(partsA[i]) : 0;
            int y = i < partsB.length ? Integer.parseInt(partsB[i]) : 0;
            if (x != y) {
                return x > y ? a : b;
            }
        }
        return a;
    }
}
