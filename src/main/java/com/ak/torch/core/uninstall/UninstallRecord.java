/*
 * A plain record of one downloaded app, converted to and from JSON using the same key names as its
 * fields.
 */
package com.ak.torch.core.uninstall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个已下载、已请求安装但还没装上的应用
 */
public final class UninstallRecord {

    /** 记录的 key: 应用的包名 */
    public String key;
    public String downloadId;
    /** 所属广告在 ResponseCache 的 key */
    public String adKey;
    public int notificationId;
    /** 请求安装的时间 (毫秒) */
    public long time;

    public UninstallRecord(String key, String downloadId, String adKey, int notificationId, long time) {
        this.key = key;
        this.downloadId = downloadId;
        this.adKey = adKey;
        this.notificationId = notificationId;
        this.time = time;
    }

    public static UninstallRecord fromJson(JSONObject json) {
        // Missing fields read back as the opt defaults, empty text or 0, so a partial record still
        // loads.
        return new UninstallRecord(json.optString("key"), json.optString("downloadId"), json.optString("adKey"),
                json.optInt("notificationId"), json.optLong("time"));
    }

    public JSONObject toJson() throws JSONException {
        // org.json drops a key whose value is null, so a null downloadId or adKey is left out and
        // reads back empty.
        return new JSONObject().put("key", key).put("downloadId", downloadId).put("adKey", adKey)
                .put("notificationId", notificationId).put("time", time);
    }
}
