/*
 * Polls one view on the main looper and fires the ad's event-10 tracking URLs once the view has
 * stayed at least half on screen for VISIBLE_TIME. trackView posts the first check, and each run
 * re-posts itself after CHECK_INTERVAL until it reports, the view is cleared, or stopTracking
 * removes the pending check.
 */
package com.ak.torch.core.report;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.ak.torch.api.model.AdTrackingUrls;

/**
 * 视频的可见曝光：视图至少一半在屏幕上并持续 2 秒后，请求一次广告的曝光（10）监测地址。
 * 在主线程每 500 毫秒检查一次，直到上报或 stopTracking。
 */
public final class ViewTracker implements Runnable {
    private static final long CHECK_INTERVAL = 500;
    private static final long VISIBLE_TIME = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdTrackingUrls trackingUrls;
    private volatile View view;
    /**
     * Uptime at which the view became half visible, -1 while it is not.
     */
    private long visibleSince = -1;

    public ViewTracker(AdTrackingUrls trackingUrls) {
        this.trackingUrls = trackingUrls;
    }

    /**
     * A null view is not tracked.
     */
    public ViewTracker trackView(View view) {
        this.view = view;
        if (view != null) {
            handler.post(this);
        }
        return this;
    }

    public void stopTracking() {
        view = null;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        View target = view;
        if (target == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (!isHalfVisible(target)) {
            visibleSince = -1;
        } else if (visibleSince < 0) {
            // The first visible check only starts the clock, so with 500 ms checks the report
            // comes no sooner than four checks later.
            visibleSince = now;
        } else if (now - visibleSince >= VISIBLE_TIME) {
            // Cleared before sending so that any run already posted returns without reporting
            // again.
            view = null;
            TrackEventBase.sendUrls(TrackEventBase.urlsOf(10, trackingUrls), 10);
            return;
        }
        handler.postDelayed(this, CHECK_INTERVAL);
    }

    private static boolean isHalfVisible(View target) {
        // Area is computed in long, and the check doubles the visible area. For example, a 100 by
        // 200 view needs at least 10000 visible pixels, such as a 100 by 100 strip.
        long area = (long) target.getWidth() * target.getHeight();
        Rect visible = new Rect();
        return area > 0 && target.isShown() && target.getGlobalVisibleRect(visible)
                && 2L * visible.width() * visible.height() >= area;
    }
}
