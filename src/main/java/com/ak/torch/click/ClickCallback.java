/*
 * Handles the HTTP reply to a click report sent by ClickReporter, reading that reporter's session,
 * listener and action type. For type 1, a JSON reply with ret "0" supplies a click id, which is
 * written into the download and install tracking URLs, and a landing URL, which is passed to the
 * listener. For type 0, the raw body is stored as a ClickAction on the ad data. Other types, a
 * non-200 status, JSON errors, completion and request errors each send an error report tagged with
 * the ad id and ad space id.
 */
package com.ak.torch.click;

import android.text.TextUtils;

import com.ak.ad.model.ClickAction;
import com.ak.http.HttpCallback;
import com.ak.http.HttpTask;
import com.ak.torch.json.JsonUtil;
import com.ak.torch.core.report.ErrorReport;

import org.json.JSONException;
import org.json.JSONObject;

final class ClickCallback implements HttpCallback {

    /**
     * Back-reference to the reporter that created this callback; its fields are read when the
     * reply arrives, not when the request is made.
     */
    private ClickReporter reporter;

    ClickCallback(ClickReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void onResponse(HttpTask httpTask, int statusCode, byte[] response) {
        if (statusCode == 200) {
            try {
                switch (reporter.actionType) {
                    case 1: {
                        // The body is decoded with the platform default charset.
                        String value = new String(response);
                        JSONObject jsonObject = new JSONObject(value);
                        String retCode = jsonObject.optString("ret");
                        // Any ret other than "0", including a missing one, skips the whole update
                        // with no listener call and no error report.
                        if ((!TextUtils.isEmpty(retCode))
                                && (retCode.equals("0"))) {
                            // getJSONObject throws if data is absent, and the catch below turns
                            // that into an error report.
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            String clickId = dataObject.optString("clickid");
                            // The parser's lists are edited in place: __ACTION_ID__ becomes 5, 7
                            // or 6 per list, and __CLICK_ID__ becomes the click id. For example,
                            // "a?act=__ACTION_ID__&c=__CLICK_ID__" in the start list with click id
                            // "x1" becomes "a?act=5&c=x1".
                            ClickReporter.replaceMacros(reporter.session.getAdData().getParser().getDownloadStartUrls(),
                                    "5", clickId);
                            ClickReporter.replaceMacros(reporter
                                            .session.getAdData().getParser().getDownloadCompleteUrls(), "7",
                                    clickId);
                            ClickReporter.replaceMacros(reporter
                                            .session.getAdData().getParser().getInstallCompleteUrls(), "6",
                                    clickId);
                            // optString gives an empty string when dstlink is absent, so the
                            // listener may receive an empty landing URL.
                            String landingUrl = dataObject.optString("dstlink");
                            if (reporter.listener != null) {
                                reporter.listener.onClickResult(landingUrl, clickId);
                            }
                        }
                        break;
                    }
                    case 0: {
                        // For type 0 the body itself is taken as the path and is not parsed as
                        // JSON.
                        String path = new String(response);
                        JSONObject extras = new JSONObject();
                        JsonUtil.putSafely(extras, "path", path);
                        ClickAction record = new ClickAction();
                        record.url = path;
                        record.extras = extras;
                        reporter.session.getAdData().setListener(record);
                        if (reporter.listener != null) {
                            reporter.listener.onReportSuccess();
                        }
                        break;
                    }
                    // Any other action type is reported with the type in the message, and the
                    // reply is ignored.
                    default: {
                        (new ErrorReport(12010005, "广点通点击上报错误："
                                + "actionType=" + reporter.actionType))
                                .setAdId(reporter.session.getAdData().getUrl())
                                .setAdSpaceId(reporter.session.getTorchInfo().getAdSpaceId())
                                .send();
                    }
                }
            } catch (JSONException ex) {
                (new ErrorReport(12010005, "广点通点击上报错误,"
                        + "拼装最终url异常")).setAdId(reporter.session
                        .getAdData().getUrl())
                        .setAdSpaceId(reporter.session.getTorchInfo().getAdSpaceId())
                        .setCause(ex).send();
            }
        } else {
            (new ErrorReport(12010005, "广点通点击上报错误:"
                    + "stateCode=" + statusCode))
                    .setAdId(reporter.session.getAdData().getUrl())
                    .setAdSpaceId(reporter.session.getTorchInfo().getAdSpaceId())
                    .send();
        }
    }

    /**
     * Sends an error report carrying the status code each time the task signals completion.
     */
    @Override
    public final void onComplete(HttpTask httpTask, int statusCode) {
        (new ErrorReport(12010005, "广点通点击上报错误,"
                + "stateCode=" + statusCode))
                .setAdId(reporter.session.getAdData().getUrl())
                .setAdSpaceId(reporter.session.getTorchInfo().getAdSpaceId())
                .send();
    }

    @Override
    public final void onError(HttpTask httpTask, Throwable cause,
                              String message) {
        (new ErrorReport(12010005, "广点通点击上报错误,errMsg=" + message))
                .setAdId(reporter.session.getAdData().getUrl())
                .setAdSpaceId(reporter.session.getTorchInfo().getAdSpaceId())
                .setCause(cause).send();
    }

    /**
     * Retries are neither reported nor counted.
     */
    @Override
    public final void onRetry(HttpTask httpTask) {
    }

}
