/*
 * Turns a url and body into an HttpRequest and runs it asynchronously on TaskExecutor as a GET or
 * POST task, reporting results through an HttpCallback. sendReport is the path for the SDK's own
 * reports: it merges common app and device fields with the caller's, serializes the result and
 * posts it to REPORT_URL with keepOnFail on. keepOnFail wraps the caller's callback in KeepOnFail,
 * which hands a failed task to LogCacheManager before passing each event on.
 */
package com.ak.torch.core.report;

import com.ak.app.PackageUtil;
import com.ak.device.ConfigUtil;
import com.ak.device.DeviceInfo;
import com.ak.http.HttpCallback;
import com.ak.http.HttpGetTask;
import com.ak.http.HttpPostTask;
import com.ak.http.HttpRequest;
import com.ak.http.HttpTask;
import com.ak.http.TaskExecutor;
import com.ak.torch.common.base.Config;
import com.ak.torch.config.SdkConfig;
import com.ak.torch.core.upload.LogCacheManager;
import com.ak.torch.json.JsonUtil;
import com.ak.util.AppContext;
import com.ak.util.date.DateUtils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 上报请求的发送。发送失败的请求可交给 LogCacheManager 缓存，由 LogReuploadTask 重新上传。
 */
public final class HttpSender {

    /**
     * SDK 自身的上报（错误、设备信息、请求统计等，广告没有给出地址的上报）都发到这里。
     */
    public static final String REPORT_URL = "http://show.adserver.example/report";

    /**
     * A blank thread name or user agent is left unset, so HttpTask falls back to its defaults.
     */
    public static HttpRequest buildRequest(String url, String body, boolean gzipBody, String threadName,
                                           String userAgent, boolean retryOnce) {
        HttpRequest request = new HttpRequest(url, body);
        request.setGzipBody(gzipBody).setThreadName(threadName).setUserAgent(userAgent);
        if (retryOnce) {
            request.retryOnce();
        }
        return request;
    }

    /**
     * 异步发送。post 为 false 时用 GET，body 不为空时作为查询串。
     */
    public static void sendRequest(HttpRequest request, boolean post, HttpCallback callback) {
        HttpTask task = post ? new HttpPostTask(request) : new HttpGetTask(request);
        task.setListener(callback);
        // execute returns at once; the outcome arrives later through the listener set on the task.
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * keepOnFail 为 true 时，失败（异常或非 2xx）的请求写入日志缓存，之后由 LogReuploadTask 重新 POST。
     * Only requests with a body can be kept, since RequestCodec stores url and body.
     */
    public static void sendRequest(String url, String body, boolean post, boolean gzipBody, boolean keepOnFail,
                                   String userAgent, HttpCallback callback) {
        // Requests sent this way get a blank thread name and are never marked retryOnce.
        sendRequest(buildRequest(url, body, gzipBody, "", userAgent, false), post,
                keepOnFail ? new KeepOnFail(callback) : callback);
    }

    /**
     * 在调用方给出的字段前加上 type 和应用、设备字段，以 JSON POST 到 REPORT_URL，失败时缓存。
     * A field the caller gives replaces the common field of the same name.
     */
    public static void sendReport(String type, JSONObject fields) {
        // Common fields go in first so the loop below can overwrite any of them. For example, a
        // caller field net replaces the value from ConfigUtil.
        JSONObject json = new JSONObject();
        JsonUtil.putSafely(json, "type", type);
        JsonUtil.putSafely(json, "appkey", Config.APPKEY);
        JsonUtil.putSafely(json, "sdkv", SdkConfig.getSdkVersion());
        JsonUtil.putSafely(json, "apppkg", AppContext.getPackageName());
        JsonUtil.putSafely(json, "appv", PackageUtil.getVersionName(AppContext.getPackageName()));
        JsonUtil.putSafely(json, "os", 1);
        JsonUtil.putSafely(json, "osv", DeviceInfo.getSystemVersion());
        JsonUtil.putSafely(json, "model", DeviceInfo.getModel());
        JsonUtil.putSafely(json, "brand", DeviceInfo.getBrand());
        JsonUtil.putSafely(json, "m2id", DeviceInfo.getDeviceHash());
        JsonUtil.putSafely(json, "net", ConfigUtil.getNetworkType());
        JsonUtil.putSafely(json, "time", DateUtils.currentTimeOrZero());
        // The caller's object is only read, never changed, so it can be reused or sent again.
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JsonUtil.putSafely(json, key, fields.opt(key));
        }
        // This is a POST with no gzip, keepOnFail on and no caller callback, so the wrapper gets a
        // null callback and only caches failures.
        sendRequest(REPORT_URL, json.toString(), true, false, true, "", null);
    }

    /**
     * 失败时把请求交给 LogCacheManager，再转给原回调（可为空）。
     */
    private static final class KeepOnFail implements HttpCallback {
        /**
         * May be null; each forward checks it.
         */
        private final HttpCallback callback;

        KeepOnFail(HttpCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(HttpTask task, Throwable e, String error) {
            // The task goes to the cache before the caller hears of the error, so the caching
            // happens even if the caller's handler throws.
            LogCacheManager.getInstance().updateEntry(task);
            if (callback != null) callback.onError(task, e, error);
        }

        @Override
        public void onResponse(HttpTask task, int responseCode, byte[] data) {
            // onResponse only forwards; caching happens in onError and onComplete.
            if (callback != null) callback.onResponse(task, responseCode, data);
        }

        /**
         * HttpTask calls this only when the last attempt got a non-2xx answer.
         */
        @Override
        public void onComplete(HttpTask task, int responseCode) {
            LogCacheManager.getInstance().updateEntry(task);
            if (callback != null) callback.onComplete(task, responseCode);
        }

        @Override
        public void onRetry(HttpTask task) {
            // A retry is not a final failure, so nothing is cached here.
            if (callback != null) callback.onRetry(task);
        }
    }
}
