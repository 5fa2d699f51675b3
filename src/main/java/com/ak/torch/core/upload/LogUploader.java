/*
 * Sends one decoded log's url and params through HttpSender. LogUploadCallback handles the outcome
 * of the send.
 */
package com.ak.torch.core.upload;

import com.ak.torch.core.report.HttpSender;

/**
 * 日志上傳器。
 */
final class LogUploader {

    private String params, url;

    public LogUploader(String url, String params) {
        this.url = url;
        this.params = params;
    }

    public final void upload() {
        HttpSender.sendRequest(url, params, true, false, false, "", new LogUploadCallback());
    }

}
