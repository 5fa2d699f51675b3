/*
 * Builds cache keys that begin with a two-digit ad type, and reads that type back to rebuild an ad
 * from cached JSON. ResponseCache.getEntry uses parseEntry for the entries it reads from disk.
 */
package com.ak.torch.core.cache2;

import android.text.TextUtils;

import com.ak.torch.model.TorchAd;
import com.ak.torch.core.factory.AdFactory;
import com.ak.util.digest.Md5Utils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 緩存的Key的編碼解碼工具。
 */
public final class CacheKeyUtil {

    /**
     * 構造緩存的key。
     *
     * @param adType 廣告類型
     * @param rawKey 原始的key
     * @param suffix 大於0時附加到key的末尾，否則附加x
     * @return 構造後的key
     */
    public static String buildKey(int adType, String rawKey, int suffix) {
        StringBuilder builder = new StringBuilder();
        // Only types 0 to 99 fit the two characters that parseEntry reads back. For example, type
        // 3 becomes "03".
        builder.append(String.format(Locale.CHINA, "%02d", adType));
        builder.append(Md5Utils.md5Hex(rawKey));
        // A suffix of 0 or below ends the key with "x". A suffix of 5 ends it with "5".
        builder.append(suffix > 0 ? String.valueOf(suffix) : "x");
        return builder.toString();
    }

    /**
     * 辨別出廣告內容對應的key，並解析成Torch廣告實體。
     * @param key 對應的key
     * @param entry 緩存的內容
     * @return Torch廣告實體
     */
    public static TorchAd parseEntry(String key, JSONObject entry) {
        try {
            if (!TextUtils.isEmpty(key)) {
                // A blank key, a key shorter than two characters or a non-numeric prefix all end
                // in the catch below and give null, as does any throw from createAd.
                int adType = Integer.parseInt(key.substring(0, 2));
                AdFactory.getInstance();
                return AdFactory.createAd(adType, entry);
            }
        }catch (Throwable e) {/* 不处理。 */}
        return null;
    }

}
