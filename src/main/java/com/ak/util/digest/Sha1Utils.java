/*
 * SHA-1 as lowercase hex of a string's UTF-8 bytes, computed through Md5Utils.digestHex; it is
 * empty when the algorithm is unavailable.
 */
package com.ak.util.digest;

/**
 * SHA-1摘要，结果为小写16进制
 */
public final class Sha1Utils {

    public static String sha1Hex(String text) {
        return Md5Utils.digestHex("SHA-1", text);
    }
}
