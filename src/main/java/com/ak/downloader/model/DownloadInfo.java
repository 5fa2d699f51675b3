/*
 * Holds one download's record and converts it to and from JSON so it can be saved and restored.
 * The id and notification id are fixed when it is built, while target, owner, status, progress and
 * md5 are set through setters as the download moves on. toJson and the JSON constructor use the
 * same key names, so a saved record reads back into the same fields, except that null strings come
 * back as empty strings.
 */
package com.ak.downloader.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个下载的记录: 地址、保存位置、所属广告和应用、通知 id、状态和完成后文件的 md5。
 * <p>由 DownloadEngine 维护并保存, 进程重启后仍在。</p>
 */
public final class DownloadInfo {

    /** 排队等待 */
    public static final int STATUS_WAITING = 1;
    /** 服务器已应答, 开始接收 */
    public static final int STATUS_STARTED = 2;
    /** 接收中, 进度 (百分比) 有变化 */
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_PAUSED = 4;
    /** 已取消, 文件已删除 */
    public static final int STATUS_CANCELLED = 5;
    public static final int STATUS_FINISHED = 6;
    public static final int STATUS_FAILED = 7;

    /**
     * The id and notificationId never change after construction; every other field is mutable and
     * written out by toJson.
     */
    private final String id;
    private final int notificationId;
    private String url;
    private String key;
    private String savePath;
    private String fileName;
    private String packageName;
    private String appName;
    private String source;
    /** 预下载 (用户点击之前静默下载) */
    private boolean preload;
    /**
     * Holds one of the STATUS_* values, or 0 until it is first set or when the saved JSON has no
     * status.
     */
    private int status;
    private int statusCode;
    private int progress;
    /**
     * Starts as an empty string rather than null, so a download that never finished reports ""
     * here.
     */
    private String md5 = "";

    public DownloadInfo(String id, int notificationId) {
        this.id = id;
        this.notificationId = notificationId;
    }

    /**
     * The id and notificationId are required, because getString and getInt throw JSONException
     * when a key is missing. Every other key is optional and falls back to an empty string, false
     * or 0.
     */
    public DownloadInfo(JSONObject json) throws JSONException {
        this(json.getString("id"), json.getInt("notificationId"));
        url = json.optString("url");
        key = json.optString("key");
        savePath = json.optString("savePath");
        fileName = json.optString("fileName");
        packageName = json.optString("packageName");
        appName = json.optString("appName");
        source = json.optString("source");
        preload = json.optBoolean("preload");
        status = json.optInt("status");
        statusCode = json.optInt("statusCode");
        progress = json.optInt("progress");
        // This falls back to an empty string, which matches the field's initial value, so a record
        // saved before completion still reads back with no md5.
        md5 = json.optString("md5");
    }

    public JSONObject toJson() throws JSONException {
        // JSONObject.put drops a key whose value is null. A field that was never set, such as url
        // before setTarget, is therefore left out and reads back through optString as an empty
        // string.
        return new JSONObject().put("id", id).put("notificationId", notificationId).put("url", url)
                .put("key", key).put("savePath", savePath).put("fileName", fileName)
                .put("packageName", packageName).put("appName", appName).put("source", source)
                .put("preload", preload).put("status", status)
                .put("statusCode", statusCode).put("progress", progress).put("md5", md5);
    }

    /**
     * 下载到哪里: savePath 以分隔符结尾, 文件为 savePath + fileName
     */
    public void setTarget(String url, String savePath, String fileName) {
        this.url = url;
        this.savePath = savePath;
        this.fileName = fileName;
    }

    /**
     * 谁的下载: key 为广告的缓存 key, source 决定事件发给哪个监听者
     */
    public void setOwner(String key, String packageName, String appName, String source) {
        this.key = key;
        this.packageName = packageName;
        this.appName = appName;
        this.source = source;
    }

    public String getId() {
        return id;
    }

    /** 通知栏上的 id (DownloadNotification 的 id), 每个下载一个, 从 1 递增 */
    public int getNotificationId() {
        return notificationId;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * 预下载的文件路径; 用户发起 (或接手) 的下载为空串
     */
    public String getLocalPath() {
        // Plain concatenation with no separator added: savePath "/sdcard/dl/" and fileName "a.apk"
        // give "/sdcard/dl/a.apk" when preload is true, and "" otherwise.
        return preload ? savePath + fileName : "";
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** 最近一次请求的 HTTP 状态码, 未请求过为 0 */
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /** 进度百分比 0-100; 服务器未给出长度时为 0 直到完成 */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** 完成时文件的 md5 (小写 16 进制); 之后用它校验文件未被改动 */
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
