package com.ak.downloader;

import com.ak.downloader.model.DownloadInfo;

/**
 * 一次下载状态变化, 作为 EventData.data 发给登记的监听者
 */
public class DownloadEvent {

    /** 下载失败 (服务器错误状态、网络或文件异常) 的错误码 */
    public static final int ERROR_DOWNLOAD = 13060010;

    /**
     * The record whose status changed, as passed in by the sender; this constructor stores the
     * reference and makes no copy.
     */
    public DownloadInfo info;
    /** 变化后的状态, 取值见 DownloadInfo.STATUS_* (6 完成, 7 失败 ...) */
    public int status;
    /** 失败时的错误码, 其余为 0 */
    public int errorCode;
    /** 失败的原因, 如 "http 404" 或异常信息 */
    public String message;

    public DownloadEvent(DownloadInfo info, int status, int errorCode, String message) {
        this.info = info;
        this.status = status;
        this.errorCode = errorCode;
        this.message = message;
    }
}
