/*
 * Turns an HttpTask's url and body into a compact string key, and checks whether a url and params
 * pair may be cached or sent again. LogReuploadTask reverses this encoding.
 */
package com.ak.torch.core.upload;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.ak.file.GzipUtils;
import com.ak.http.HttpTask;

import java.io.IOException;

/**
 * 編碼網絡請求。
 */
public final class RequestCodec {

    /**
     * 編碼網絡請求。
     * <p>編碼前的格式：[url]@@@@params@@@@[params]。</p>
     * @param task 網絡請求
     * @return 編碼後的字符串
     * @throws IOException url或params不符合要求時
     */
    public static String encodeRequest(HttpTask task) throws IOException {
        String url = task.getRequest().getUrl();
        byte[] data = task.getRequest().getBody();
        // A null body becomes "", which fails isValidRequest, so requests without a body throw
        // IOException.
        String params = data == null ? "" : new String(data);
        if(!isValidRequest(url, params)) throw new IOException("url和params不符合要求");
        String payload = url + "@@@@" + "params" + "@@@@" + params;
        byte[] compressed = GzipUtils.compress(payload.getBytes());
        // URL-safe, unwrapped Base64 gives a single-line string with no '+' or '/', which is
        // stored as a JSON key.
        return Base64.encodeToString(compressed, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * 通過檢測url和params的格式判斷它們是否符合要求。
     * @param url url
     * @param payload params
     * @return true 符合要求；false 不符合要求
     */
    public static boolean isValidRequest(String url, String payload) {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(payload) && Patterns.WEB_URL.matcher(url).matches();
    }
    
}
