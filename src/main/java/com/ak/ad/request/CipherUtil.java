/*
 * Derives strings from a text and a key. encode XORs the text bytes with the repeated key bytes
 * and Base64-encodes the result; buildKey hashes the key followed by the text with MD5.
 */
package com.ak.ad.request;

import android.util.Base64;

import com.ak.util.digest.Md5Utils;

import java.nio.charset.StandardCharsets;

/**
 * 广告位ID的编码
 */
public final class CipherUtil {

    /**
     * 文本的UTF-8字节与key循环异或后做Base64（URL_SAFE，无换行无填充），同一输入结果相同
     */
    public static String encode(String text, String key) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            // Example: with a 5-byte text and a 2-byte key, bytes 0, 2 and 4 are XORed with key
            // byte 0, and bytes 1 and 3 with key byte 1.
            data[i] ^= k[i % k.length];
        }
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * 由文本和key生成的存储键：md5(key + text)，小写16进制
     */
    public static String buildKey(String text, String key) {
        return Md5Utils.md5Hex(key + text);
    }
}
