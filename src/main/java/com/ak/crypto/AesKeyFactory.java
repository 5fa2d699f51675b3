/*
 * Each call returns a new 16-byte key filled from SecureRandom.
 */
package com.ak.crypto;

import java.security.SecureRandom;

/**
 * 请求用的AES密钥
 */
public final class AesKeyFactory {

    /**
     * 新的随机AES-128密钥（16字节）
     */
    public static byte[] createKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }
}
