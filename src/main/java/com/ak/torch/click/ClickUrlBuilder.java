/*
 * Fills size and touch-point macros in click tracking URLs. build replaces the keys in the
 * inherited urls list through the base class's replaceMacros, that list can be set by setUrls, and
 * getUrls returns it afterwards.
 */
package com.ak.torch.click;

import android.graphics.Point;
import android.view.View;

import com.ak.device.ScreenUtil;
import com.ak.torch.api.model.AdTrackingUrls;
import com.ak.torch.model.TorchAd;
import com.ak.torch.core.report.TrackEventBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClickUrlBuilder extends TrackEventBase {
    /**
     * Used for each coordinate of a null touch point, so the macro becomes "-999" instead of being
     * left in place.
     */
    private String emptyValue = String.valueOf(-999);

    public ClickUrlBuilder(int type, AdTrackingUrls trackingUrls) {
        super(type, trackingUrls);
    }

    public ClickUrlBuilder() {
    }

    /**
     * The URLs whose macros build() fills, for the no-argument constructor; a copy, so the
     * caller's list is left as it is.
     */
    public final ClickUrlBuilder setUrls(List urls) {
        this.urls = new ArrayList(urls);
        return this;
    }

    /**
     * The URLs after build() filled the macros.
     */
    public final List getUrls() {
        return urls;
    }

    @Override
    public final void prepare() {
    }

    public final ClickUrlBuilder build(TorchAd session, View view, Point downPoint, Point upPoint) {
        // A null view counts as 0 by 0.
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        int[] size = new int[2];
        // The requested size is a fixed 320x480 below a screen width of 320 and 640x960 otherwise;
        // ad type 3 uses the view's size instead. For example, a 1080-wide screen with ad type 1
        // gives __REQ_WIDTH__ 640 and __REQ_HEIGHT__ 960.
        if (ScreenUtil.getScreenWidth() < 320) {
            size[0] = 320;
            size[1] = 480;
        } else {
            size[0] = 640;
            size[1] = 960;
        }
        Map map = new HashMap();
        map.put("__REQ_WIDTH__", String.valueOf(session.getTorchInfo().getAdType() == 3 ? width : size[0]));
        map.put("__REQ_HEIGHT__", String.valueOf(session.getTorchInfo().getAdType() == 3 ? height : size[1]));
        map.put("__WIDTH__", String.valueOf(width));
        map.put("__HEIGHT__", String.valueOf(height));
        map.put("__DOWN_X__", downPoint == null ? emptyValue : String.valueOf(downPoint.x));
        map.put("__DOWN_Y__", downPoint == null ? emptyValue : String.valueOf(downPoint.y));
        map.put("__UP_X__", upPoint == null ? emptyValue : String.valueOf(upPoint.x));
        map.put("__UP_Y__", upPoint == null ? emptyValue : String.valueOf(upPoint.y));
        // Works in place on urls and returns this so the call can be chained into getUrls.
        replaceMacros(urls, map);
        return this;
    }
}
