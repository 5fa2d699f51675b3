/*
 * Computes lowercase hex digests of strings, as UTF-8, and of file contents; Sha1Utils reuses
 * digestHex and toHex for SHA-1.
 */
package com.ak.util.digest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为小写16进制
 */
public final class Md5Utils {

    public static String md5Hex(String text) {
        return digestHex("MD5", text);
    }

    /**
     * 文件内容的MD5
     */
    public static String md5File(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Reads in 8 KB chunks so a large file is never held in memory whole; the finally
            // block closes the stream even if a read fails.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    /**
     * 字符串按UTF-8计算摘要；算法不可用时为空串
     */
    static String digestHex(String algorithm, String text) {
        try {
            // A null text throws here; only a missing algorithm maps to the empty string.
            return toHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble, then low nibble, each as one lowercase hex digit. Byte 0x3A gives "3a",
            // and 0xF5 (-11) gives "f5" because the mask drops the sign-extended bits.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
