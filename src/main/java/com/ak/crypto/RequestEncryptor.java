/*
 * Encrypts an HttpRequest body in place with AES/CBC without padding, after filling it with spaces
 * to a multiple of 16 bytes. It then marks the body as octet-stream and puts the Base64 key in a
 * header. The same request object is returned.
 */
package com.ak.crypto;

import android.util.Base64;

import com.ak.http.HttpRequest;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 广告请求加密。请求和响应用同一个密钥和IV：
 * <ul>
 * <li>请求体：原JSON的UTF-8字节末尾补空格到16字节的倍数，以 AES/CBC/NoPadding 加密，
 * IV 为 "7876348472611109"，Content-Type 为 application/octet-stream；</li>
 * <li>密钥：16字节原始密钥的Base64（NO_WRAP）放在请求头 X-Aes-Key 中；</li>
 * <li>响应体：服务器把JSON补空格到16字节的倍数，用该密钥和IV以 AES/CBC/NoPadding 加密后原样返回，
 * 客户端解密后去掉首尾空白再解析。</li>
 * </ul>
 */
public final class RequestEncryptor {

    private static final String KEY_HEADER = "X-Aes-Key";
    private static final String IV = "7876348472611109";

    @SuppressWarnings("unchecked")
    public static HttpRequest encrypt(HttpRequest request, byte[] key) throws Exception {
        byte[] body = request.getBody();
        // Rounds up to the next multiple of 16: a 20-byte body becomes 32 bytes with 12 trailing
        // spaces, a 32-byte body stays 32, and an empty body stays empty.
        byte[] padded = Arrays.copyOf(body, (body.length + 15) / 16 * 16);
        Arrays.fill(padded, body.length, padded.length, (byte) ' ');
        // NoPadding requires an input length that is a multiple of the 16-byte block, which the
        // space fill above guarantees.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV.getBytes()));
        request.setBody(cipher.doFinal(padded));
        request.setContentType("application/octet-stream");
        request.getHeaders().put(KEY_HEADER, Base64.encodeToString(key, Base64.NO_WRAP));
        return request;
    }
}
