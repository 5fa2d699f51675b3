/*
 * Builds one event log entry for an own-platform ad as a JSON object and sends it with HttpSender
 * under the type "event". Each constructor sets "event" and "adid" (the record's getUrl). The
 * with* calls add fields and return this, so they can be chained before report.
 */
package com.ak.torch.cache;

import com.ak.torch.core.report.HttpSender;
import com.ak.torch.json.JsonUtil;

import org.json.JSONObject;

/**
 * 自有平台广告的事件日志（展示、点击、关闭、不喜欢、视频事件和打点），以 JSON 发到
 * {@link HttpSender#REPORT_URL}，type 为 event。广告自带的监测地址由 TrackingRequest 请求。
 */
public final class EventReporter {
    private final JSONObject fields = new JSONObject();

    public EventReporter(int event, AdRecord record) {
        JsonUtil.putSafely(fields, "event", event);
        JsonUtil.putSafely(fields, "adid", record.getUrl());
    }

    public EventReporter(int event, AdRecord record, int clickType) {
        this(event, record);
        JsonUtil.putSafely(fields, "click_type", clickType);
    }

    /**
     * 触发事件的组件；视频打点（80）时为打点的事件 id。
     */
    public EventReporter withComponentType(int componentType) {
        JsonUtil.putSafely(fields, "component", componentType);
        return this;
    }

    public EventReporter withOffset(int x, int y) {
        JsonUtil.putSafely(fields, "x", x);
        JsonUtil.putSafely(fields, "y", y);
        return this;
    }

    /**
     * 用户选择的不喜欢原因。
     */
    public EventReporter withDislikeRule(int ruleId, String ruleName) {
        JsonUtil.putSafely(fields, "dislike_id", ruleId);
        JsonUtil.putSafely(fields, "dislike_name", ruleName);
        return this;
    }

    public void report() {
        // Nothing is sent until this call. The same fields object is sent each time, so fields
        // added after a report go out again, together with the earlier ones, on the next call.
        HttpSender.sendReport("event", fields);
    }
}
