/*
 * Builds one tracking report as an ordered map of named fields: a constructor sets the event and,
 * when there is an ad, its ids, and chained put calls add more. track then picks a path based on
 * the ad's tracking URLs for the event. With none, the map goes through sendReport as one JSON
 * report. With some, every field becomes a URL-encoded macro value that is substituted into each
 * URL before TrackEventBase sends them. A key put twice keeps its first position and its last
 * value.
 */
package com.ak.torch.core.report;

import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import com.ak.torch.model.TorchAd;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告事件和广告请求的统计上报。
 * <p>广告在该事件上有监测地址时，逐个 GET，每个字段以宏 __字段名大写__ 填入地址（如 view_time 对应
 * __VIEW_TIME__）；没有地址时（或没有广告），全部字段以 JSON 发到 {@link HttpSender#REPORT_URL}，type 为 track。</p>
 */
public final class TrackingRequest {
    private final TorchAd ad;
    /**
     * Kept apart from fields because track uses it to look up the ad's URLs.
     */
    private final int event;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    /**
     * ad may be null (a landing page whose ad is no longer cached); then only the event fields
     * are reported.
     */
    public TrackingRequest(TorchAd ad, int event, int subType, int level) {
        this.ad = ad;
        this.event = event;
        fields.put("event", event);
        fields.put("sub_type", subType);
        fields.put("level", level);
        if (ad != null) {
            fields.put("adid", ad.getAdData().getUrl());
            fields.put("platform", ad.getAdData().getPriority());
            fields.put("adspaceid", ad.getTorchInfo().getAdSpaceId());
            fields.put("torchspaceid", ad.getTorchInfo().getTorchSpaceId());
            fields.put("reqid", ad.getTorchInfo().getReqId());
            fields.put("index", ad.getTorchInfo().getIndex());
        }
    }

    /**
     * 点击：另带视图大小和按下、抬起坐标；视图为空时宽高为 0，坐标为空时为 -999。
     */
    public TrackingRequest(TorchAd ad, int event, View view, Point downPoint, Point upPoint, int level) {
        // Clicks have no sub type, so sub_type is 0.
        this(ad, event, 0, level);
        fields.put("width", view == null ? 0 : view.getWidth());
        fields.put("height", view == null ? 0 : view.getHeight());
        fields.put("down_x", downPoint == null ? -999 : downPoint.x);
        fields.put("down_y", downPoint == null ? -999 : downPoint.y);
        fields.put("up_x", upPoint == null ? -999 : upPoint.x);
        fields.put("up_y", upPoint == null ? -999 : upPoint.y);
    }

    /**
     * 一次广告请求：广告位、请求的平台和请求 id。
     */
    public TrackingRequest(String adSpaceId, int platform, String requestId) {
        // Delegates first, so event stays 0 and ad stays null; track then asks TrackEventBase for
        // event 0 with no parser.
        this(adSpaceId);
        fields.put("platform", platform);
        fields.put("reqid", requestId);
    }

    public TrackingRequest(String adSpaceId) {
        // Nothing here comes from an ad, so none of the ad fields are set.
        this.ad = null;
        this.event = 0;
        fields.put("adspaceid", adSpaceId);
    }

    public TrackingRequest putCacheType(int cacheType) {
        fields.put("cache_type", cacheType);
        return this;
    }

    /**
     * 视频已播放的毫秒数。
     */
    public TrackingRequest putViewTime(int viewTime) {
        fields.put("view_time", viewTime);
        return this;
    }

    public TrackingRequest putCacheStatus(int cacheStatus) {
        fields.put("cache_status", cacheStatus);
        return this;
    }

    /**
     * 落地页里的链接；deepLink 为 1 表示唤起应用，0 表示下载。
     */
    public TrackingRequest putAdLinkAction(String link, int deepLink) {
        fields.put("link", link);
        fields.put("deeplink", deepLink);
        return this;
    }

    public TrackingRequest putDownloadStatus(int status) {
        fields.put("download_status", status);
        return this;
    }

    public TrackingRequest putError(int code, String message) {
        // error_code and error_msg are also written by putRequestInfo; whichever is called last
        // sets the value.
        fields.put("error_code", code);
        fields.put("error_msg", message);
        return this;
    }

    /**
     * 加载结果和起止时间（毫秒）。
     */
    public TrackingRequest putSplashTime(boolean success, long startTime, long endTime) {
        fields.put("success", success ? 1 : 0);
        fields.put("start_time", startTime);
        fields.put("end_time", endTime);
        return this;
    }

    /**
     * 请求结果：缓存池 id、缓存位置、广告数、是否失败、错误码和信息、开始时间、整个任务的 id。
     */
    public TrackingRequest putRequestInfo(int cacheId, int cachePosition, int adNum, int failed, int errorCode,
                                          String errorMsg, long startTime, String taskId) {
        fields.put("cache_id", cacheId);
        fields.put("cache_pos", cachePosition);
        fields.put("ad_num", adNum);
        fields.put("failed", failed);
        fields.put("error_code", errorCode);
        fields.put("error_msg", errorMsg);
        // start_time is shared with putSplashTime in the same way.
        fields.put("start_time", startTime);
        fields.put("task_id", taskId);
        return this;
    }

    public void track() {
        // urlsOf receives null when there is no ad.
        List urls = TrackEventBase.urlsOf(event, ad == null ? null : ad.getAdData().getParser());
        if (urls.isEmpty()) {
            HttpSender.sendReport("track", new JSONObject(fields));
            return;
        }
        Map macros = new HashMap();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            // Each key becomes __KEY__, upper-cased with Locale.US so the macro name does not
            // depend on the device locale, and each value goes through String.valueOf and
            // Uri.encode. For example, view_time 1500 gives __VIEW_TIME__ the value 1500, a link
            // with a space gets %20 there, and a null error_msg becomes the text null.
            macros.put("__" + field.getKey().toUpperCase(Locale.US) + "__", Uri.encode(String.valueOf(field.getValue())));
        }
        TrackEventBase.replaceMacros(urls, macros);
        TrackEventBase.sendUrls(urls, event);
    }
}
