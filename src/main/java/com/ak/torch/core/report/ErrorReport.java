/*
 * Collects error fields in one JSONObject through chained setters and posts them with send.
 */
package com.ak.torch.core.report;

import android.util.Log;

import com.ak.torch.json.JsonUtil;

import org.json.JSONObject;

/**
 * 错误上报：错误码、信息、异常堆栈和相关的广告，以 JSON 发到 {@link HttpSender#REPORT_URL}，type 为 error。
 */
public final class ErrorReport {
    /**
     * send passes this object to sendReport, which copies its entries into a new request. The
     * fields stay as set, and send may be called again to post them once more.
     */
    private final JSONObject fields = new JSONObject();

    public ErrorReport(int code, String message) {
        JsonUtil.putSafely(fields, "code", code);
        JsonUtil.putSafely(fields, "msg", message);
    }

    /**
     * A null cause gives an empty stack.
     */
    public ErrorReport setCause(Throwable cause) {
        JsonUtil.putSafely(fields, "stack", Log.getStackTraceString(cause));
        return this;
    }

    public ErrorReport setAdId(String adId) {
        JsonUtil.putSafely(fields, "adid", adId);
        return this;
    }

    public ErrorReport setAdSpaceId(String adSpaceId) {
        JsonUtil.putSafely(fields, "adspaceid", adSpaceId);
        return this;
    }

    public void send() {
        HttpSender.sendReport("error", fields);
    }
}
