/*
 * Sends a track event's URLs as plain requests, one per URL; prepare can first fill the URL macros
 * with the current time.
 */
package com.ak.torch.inmobi.model;

import com.ak.device.DeviceInfo;
import com.ak.torch.api.model.AdTrackingUrls;
import com.ak.torch.core.report.HttpSender;
import com.ak.torch.core.report.TrackEventBase;
import com.ak.util.date.DateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlatformReport extends TrackEventBase {
    public PlatformReport(int eventType, AdTrackingUrls trackingInfo) {
        super(eventType, trackingInfo);
    }
    @Override
    public void prepare() {
        // Only one macro value is supplied, the current time from DateUtils, and it is passed to
        // replaceMacros along with urls.
        Map paramsMap = new HashMap();
        paramsMap.put("", DateUtils.currentTimeOrZero());
        replaceMacros(urls, paramsMap);
    }

    @Override
    public void sendAll() {
        // sendAll does not call prepare, so macros are replaced only if prepare ran first; each
        // request is tagged "torch_pl_" plus the event type and carries the device user agent.
        for (String url : (List<String>) urls) {
            HttpSender.sendRequest(HttpSender.buildRequest(url, "", false, "torch_pl_" + type,
                    DeviceInfo.getUserAgent(), false), false, null);
        }
    }
}
