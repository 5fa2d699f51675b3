/*
 * Turns display, touch, click, close, dislike and video events on a Torch ad into reporting calls
 * and click handling, using the ad and the inherited record. Most event reports are sent only when
 * the ad's cache type is 0. Clicks branch on the record's process id: for "0" the click is tracked
 * locally and then may open a deep link, report an app activation or fall through to handleClick.
 * For "203" the click URLs go through ClickReporter, and DeepLinkCallback calls handleClick once
 * the report answers. Video callbacks keep the playback position and the last progress, so clicks
 * carry a view time and each progress point fires once per pass.
 */
package com.ak.torch.ad.interaction;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.ak.torch.cache.AdRecord;
import com.ak.torch.cache.EventReporter;
import com.ak.torch.model.AdInfo;
import com.ak.torch.model.TorchAd;
import com.ak.torch.base.model.VideoProgressPoint;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.action.BaseActionHandler;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.core.deeplink.DeepLinkHelper;
import com.ak.torch.core.parse.ActivationChecker;
import com.ak.torch.core.report.TrackingRequest;
import com.ak.torch.core.report.ViewTracker;
import com.ak.torch.click.ClickReporter;
import com.ak.torch.click.ClickUrlBuilder;
import com.ak.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告交互事件监听处理类
 */
public class AdActionHandler extends BaseActionHandler {
    /**
     * Latest playback position in milliseconds from the video callbacks; it is attached as the
     * view time to click tracking requests for video ads.
     */
    private int currentPosition = 0;
    /**
     * Position up to which progress points have already been reported; -1 means none yet, so a
     * point at second 0 still fires on the first update.
     */
    private int lastProgress = -1;
    /**
     * View tracker started on video event 81 and stopped and cleared on event 85.
     */
    private ViewTracker videoHelper;
    /**
     * Click target for the "203" path, filled from the listener URL on first use and kept
     * afterwards; DeepLinkCallback compares it with the current listener URL.
     */
    String targetUrl = "";
    /**
     * Cleared after the first view tracker starts, so at most one tracker is created per handler.
     */
    private boolean viewTrackingPending = true;


    public AdActionHandler(final TorchAd torchAd, final int sourceType) {
        super(torchAd, sourceType);
    }

    /**
     * Reports event 11 if the ad was already shown and event 10 otherwise, then lets the base
     * class update the view.
     */
    @Override
    public void updateView(final View targetView, final boolean clickArea, final int sourceType) {
        if (torchAd.getTorchInfo().getCacheType() == 0) {
            int clickType = 0;
            // The component type is 1 only when the view is a click area and the ad data is
            // active; otherwise it stays 0.
            if (clickArea && torchAd.getAdData().isActive()) {
                clickType = 1;
            }
            final EventReporter eventReporter;
            if (shown) {
                eventReporter = new EventReporter(11, record);
            } else {
                eventReporter = new EventReporter(10, record);
            }
            eventReporter.withComponentType(clickType).report();
        }
        super.updateView(targetView, clickArea, sourceType);
    }

    /**
     * Touches are reported only when the base class allows clicks and the process id is "0". They
     * send event 22 with component type 1 and the touch offset, then pass the tracking request to
     * sendClick.
     */
    @Override
    public final void reportTouch(final Point clickPoint) {
        if (super.isClickable()) {
            final AdInfo adInfo = torchAd.getAdData();
            if (((AdRecord) adInfo).getProcessId().equals("0")) {
                Logger.info("广告点击:" + torchAd.getTorchInfo().getAdSpaceId() + "\n位置:" + torchAd.getTorchInfo().getIndex());
                final TrackingRequest tracker = new TrackingRequest(torchAd, 22, 0, 1).putCacheType(requestType);
                // Video ads add the last known playback position as the view time.
                if (isVideo()) tracker.putViewTime(currentPosition);
                // 上报触发结果
                final EventReporter eventReporter = new EventReporter(22, record, 0);
                if (clickPoint != null) eventReporter.withOffset(clickPoint.x, clickPoint.y);
                eventReporter.withComponentType(1);
                eventReporter.report();
                // 上报click_url
                sendClick(tracker);
            }
        }
    }

    @Override
    public final boolean isClickable() {
        return super.isClickable();
    }

    @Override
    public final String getTitle() {
        return super.getTitle();
    }

    /**
     * Runs the base close handling first, then reports event 31 when the cache type is 0.
     */
    @Override
    public final void onClose(final int closeResult) {
        super.onClose(closeResult);
        if (torchAd.getTorchInfo().getCacheType() == 0) {
            final EventReporter eventReporter = new EventReporter(31, record);
            eventReporter.report();
        }
    }

    @Override
    public final void reportDislike(final int itemId, final String itemName) {
        // Calls the base onClose rather than this class's override, so event 31 is sent once,
        // here, with the dislike rule attached.
        super.onClose(1);
        if (torchAd.getTorchInfo().getCacheType() == 0) {
            final EventReporter eventReporter = new EventReporter(31, record);
            eventReporter.withDislikeRule(itemId, itemName).report();
        }
    }

    /**
     * Any process id other than "0" or "203", or a null ad, makes the click a no-op.
     */
    @Override
    public final void onClick(final Activity activity, final View targetView,
                        int clickType, final ActionCallBack actionCallBack,
                        final Point downPoint, final Point upPoint) {
        if (this.torchAd != null) {
            final String processId = ((AdRecord) torchAd.getAdData()).getProcessId();
            if (processId.equals("0")) {
                //缓存
                final int type = torchAd.getAdData().getType();
                // Ad types 0 and 1 are written to the disk cache before the click is handled;
                // other types are not.
                switch (type) {
                    case 0:
                    case 1:
                        ResponseCache.saveToDisk(torchAd);
                        break;
                }
                // Ads with a non-empty source are also kept in the memory cache.
                if (!TextUtils.isEmpty(torchAd.getAdData().getSource())) {
                    ResponseCache.putMemory(torchAd);
                }
                Logger.info("广告点击:" + torchAd.getTorchInfo().getAdSpaceId() + "\n位置:" + torchAd.getTorchInfo().getIndex());
                //上报触发结果
                final TrackingRequest tracker = new TrackingRequest(torchAd,
                        getClickAction(clickType), targetView, downPoint, upPoint, sourceType);
                tracker.putCacheType(requestType);
                tracker.putCacheStatus(torchAd.getTorchInfo().getCacheType());
                // The view time is set before track() so the click request carries the playback
                // position.
                if (isVideo()) tracker.putViewTime(currentPosition);
                tracker.track();
                final AdInfo adInfo = this.torchAd.getAdData();
                if (torchAd.getTorchInfo().getCacheType() == 0) {
                    final EventReporter eventReporter = new EventReporter(21, record, clickType);
                    eventReporter.withComponentType(0);
                    if (upPoint != null) eventReporter.withOffset(upPoint.x, upPoint.y);
                    eventReporter.report();
                }
                // Bit 3 of clickType selects the deep link path, e.g. clickType 9 gives (9 >> 3) &
                // 1 = 1 and clickType 1 gives 0; a source is also required.
                if (!TextUtils.isEmpty(adInfo.getSource()) && (clickType >> 3 & 1) == 1) {
                    JSONObject linkParams = adInfo.getListener().extras;
                    try {
                        // Parsing the string yields a separate object, so adding deep_link does
                        // not change the listener's own extras.
                        linkParams = new JSONObject(linkParams.toString());
                        linkParams.put("deep_link", true);
                    } catch (final JSONException e) {
                        Logger.error(e);
                    }
                    // Returns here so the click is not also passed to handleClick.
                    openDeepLink(getContext(), linkParams, actionCallBack);
                    return;
                } else if (DeepLinkHelper.handleResult(adInfo.getId(), adInfo.getSource(), adInfo.getListener().packageName)) {
                    // When the app link resolves, the activation event 61 is tracked once per ad
                    // id, since the id is marked as reported afterwards. The click then ends
                    // without handleClick.
                    if (ActivationChecker.shouldReport(adInfo.getId())) {
                        Logger.info("App激活:" + torchAd.getTorchInfo().getAdSpaceId() + "\n位置:" + torchAd.getTorchInfo().getIndex());
                        new TrackingRequest(torchAd, 61, 0, this.sourceType).
                                putCacheStatus(torchAd.getTorchInfo().getCacheType()).track();
                        torchAd.getAdData().reset();
                        ActivationChecker.markReported(adInfo.getId());
                    }
                    return;
                }
                handleClick(activity, clickType, actionCallBack);
            } else if (processId.equals("203")) {
                // For "203" the base click handling runs first; the click report and the landing
                // step below follow it.
                super.onClick(activity, targetView, clickType, actionCallBack, downPoint, upPoint);
                if (torchAd != null) {
                    if (torchAd.getTorchInfo().getCacheType() == 0) {
                        final EventReporter eventReporter = new EventReporter(21, record, clickType);
                        if (upPoint != null) eventReporter.withOffset(upPoint.x, upPoint.y);
                        eventReporter.report();
                    }
                    final List<String> handlerList = new ArrayList<>();
                    if (TextUtils.isEmpty(this.targetUrl)) {
                        this.targetUrl = this.torchAd.getAdData().getListener().url;
                    }
                    handlerList.add(this.targetUrl);
                    // Builds the final click URL from the stored target, filling in click details
                    // from the view and the down and up points.
                    final List<String> urlList = new ClickUrlBuilder().setUrls(handlerList).build(this.torchAd, targetView, downPoint, upPoint).getUrls();
                    // handleClick is not called here; DeepLinkCallback calls it once the click
                    // report succeeds or returns a landing URL.
                    new ClickReporter(this.torchAd, urlList).
                            setListener(new DeepLinkCallback(this, activity,
                                    clickType, actionCallBack)).report();
                }
            }
        }
    }

    /**
     * 视频相关上报
     */
    @Override
    public final void onVideoChanged(final int videoEvent, final int progressPosition, final int sourceType) {
        // Delegates with no video view, so event 81 on this path starts its view tracker without a
        // view.
        onVideoChanged(null, videoEvent, progressPosition, sourceType);
    }

    @Override
    public final void onVideoChanged(final View videoView, final int videoEvent,
                        final int progressPosition, final int sourceType) {
        Logger.debug("onVideoChanged,status:" + videoEvent + " currentPosition:" + progressPosition);
        // Non-video ads ignore all video events, and the position is not updated for them.
        if (isVideo()) {
            this.currentPosition = progressPosition;
            new EventReporter(videoEvent, record).report();
            new TrackingRequest(torchAd, videoEvent, 0,
                    sourceType).putViewTime(currentPosition).track();
            switch (videoEvent) {
                case 81:
                    // The view tracker starts only for ad data of width 145, and only the first
                    // time.
                    if (torchAd.getAdData().getWidth() == 145 && viewTrackingPending) {
                        videoHelper = new ViewTracker(torchAd.getAdData().getParser()).trackView(videoView);
                        viewTrackingPending = false;
                    }
                    break;
                case 82:
                    reportProgressEvents(progressPosition);
                    break;
                case 84:
                    reportProgressEvents(progressPosition);
                    // Resetting after the final progress lets progress points fire again on a
                    // replay.
                    lastProgress = -1;
                    break;
                case 85:
                    // The tracker is stopped and dropped, and the remaining progress points are
                    // flushed before the reset.
                    if (this.videoHelper != null) {
                        videoHelper.stopTracking();
                    }
                    this.videoHelper = null;
                    reportProgressEvents(progressPosition);
                    lastProgress = -1;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void updateVideoProgress(final int progressPosition) {
        Logger.debug("updateVideoProgress, currentPosition:" + progressPosition);
        // Progress updates only fire points that lie between the last reported position and this
        // one.
        if (isVideo()) {
            this.currentPosition = progressPosition;
            reportProgressEvents(progressPosition);
        }
    }

    @Override
    public final boolean launchApp() {
        // Returns false without an ad; otherwise it uses the same app check as the activation
        // branch of onClick.
        if (torchAd == null) {
            return false;
        }
        return DeepLinkHelper.handleResult(torchAd.getAdData().getId(),
                torchAd.getAdData().getSource(), torchAd.getAdData().getListener().packageName);
    }

    @Override
    public final boolean isLoaded() {
        // An ad counts as loaded only when its cache type is 1.
        return torchAd != null &&
                torchAd.getTorchInfo().getCacheType() == 1;
    }

    /**
     * 上报视频播放进度打点事件
     */
    private void reportProgressEvents(final int currentPosition) {
        // Ignores positions that are not past lastProgress, so repeated or backward updates send
        // nothing.
        if (currentPosition > lastProgress) {
            final List<VideoProgressPoint> progressEventSets = record.getProgressEvents();
            for (int j = 0 ; j < progressEventSets.size() ; j++) {
                final VideoProgressPoint progressEventSet = progressEventSets.get(j);
                // A point fires when its second, in milliseconds, lies in (lastProgress,
                // currentPosition]. For points at 3 s and 5 s, an update at 4000 ms from -1 fires
                // only 3 s. A later update at 6000 ms fires only 5 s.
                if (lastProgress < progressEventSet.second * 1000L
                        && progressEventSet.second * 1000L <= currentPosition) {
                    new EventReporter(80, record).withComponentType(progressEventSet.eventId).report();
                }
            }
            // Advancing the mark keeps each point from being reported twice within one playback.
            lastProgress = currentPosition;
        }
    }

}
