/*
 * Fires conversion pings for one event type: send picks that type's URLs out of trackingUrls and
 * passes them, with the type, to TrackEventBase.sendUrls; each send call repeats this.
 */
package com.ak.torch.tracking.link;

import com.ak.torch.api.model.AdTrackingUrls;
import com.ak.torch.core.report.TrackEventBase;

/**
 * 第三方平台广告的转化监测：逐个 GET 广告在该事件上的地址（如 42 下载完成、43 开始安装、51 安装完成）。
 * 地址里的点击 id 等宏在点击后已由点击上报替换。
 */
public final class LinkTracker {
    private final int type;
    private final AdTrackingUrls trackingUrls;

    public LinkTracker(int type, AdTrackingUrls trackingUrls) {
        this.type = type;
        this.trackingUrls = trackingUrls;
    }

    public void send() {
        TrackEventBase.sendUrls(TrackEventBase.urlsOf(type, trackingUrls), type);
    }
}
