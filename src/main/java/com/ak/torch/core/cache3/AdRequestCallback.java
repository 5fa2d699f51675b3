/*
 * Runs as the result callback for one ad request dispatched by AdRequestTask, turning the outcome
 * into a delivery, a retry or a cache fallback. Raw ads go first through the loader's filterAds,
 * then through the owner's convertAds, and only a non-empty converted list reaches the listener.
 * An empty result and onError both follow one path: report the failure, add a line to the owner's
 * shared log, then either move the page cursor to the next page and call loadAds again, or take
 * one ad from the DiskCacheManager pool keyed by the page token. Every branch reads and writes
 * state on the owning task, so a task cancelled after dispatch still gets reports but no delivery,
 * retry or fallback.
 */
package com.ak.torch.core.cache3;

import com.ak.torch.callback.AdResultCallback;
import com.ak.torch.model.TorchAd;
import com.ak.torch.core.cache2.DiskCacheManager;
import com.ak.util.AppContext;
import com.ak.util.date.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A new instance is made for each dispatch, so every retry reports with its own request id and
 * start time while sharing the owner's cursor, log and cancel flag.
 */
final class AdRequestCallback implements AdResultCallback {
    /**
     * 任务引用
     */
    private AdRequestTask owner;
    /**
     * 本次请求的标识
     */
    private String requestId;
    /**
     * 请求广告开始时间
     */
    private long startTime;

    AdRequestCallback(final AdRequestTask owner, final String id, final long startTime) {
        this.owner = owner;
        this.requestId = id;
        this.startTime = startTime;
    }

    @Override
    public final void onSuccess(List ads) {
        // When filterAds returns false, nothing is converted or delivered; only a success report
        // with the raw ad count is sent.
        if (owner.loader.filterAds(ads)) {
            if (ads != null && !ads.isEmpty() && owner.listener != null) {
                // Bridge objects that come back null are dropped, so the converted list can be
                // shorter than ads or empty.
                List requestAds = owner.convertAds(ads);//将torchAd转为业务Ad
                if (requestAds != null && !requestAds.isEmpty()) {
                    //本次任务已被取消，就不将广告返回了
                    if (!owner.cancelled) {
                        owner.listener.onAdsLoaded(requestAds);
                    }
                    // The report counts raw ads, not converted ones: 5 raw ads that convert to 3
                    // still report adNum 5. It is sent even when the task was cancelled.
                    owner.sendReport(owner.pageCursor.getCacheType(), owner.pageCursor.getAdSpaceId(), owner.pageCursor.getPlatform(), requestId, startTime, owner.pageCursor.getCachePosition(), ads.size(), 0, 0, "", false);
                } else {//解析后为空进入缓存流程
                    // An empty list after conversion is handled like a request error, so it can
                    // trigger a next-page retry or a pool lookup.
                    int errorCode = 11040003;
                    String errmsg = "广告构建后为空";
                    reportError(errorCode, errmsg);
                }
            } else {//数据为空进入缓存流程
                int errorCode = 11040004;
                String errmsg = "广告构建原始返回为空";
                reportError(errorCode, errmsg);
            }
        } else {
            //过滤未通过时直接上报
            owner.sendReport(owner.pageCursor.getCacheType(), owner.pageCursor.getAdSpaceId(), owner.pageCursor.getPlatform(), requestId, startTime, owner.pageCursor.getCachePosition(), ads.size(), 0, 0, "", false);
        }
    }

    @Override
    public final void onData(final JSONObject data) {
        owner.loader.onResponse(data);
    }

    /**
     * Sends a failure report (adNum 0, failed 1), logs the error, then, unless cancelled, retries
     * with the next page or falls back to the pool once the cursor has no loads left.
     */
    private void reportError(int errorCode, String errmsg) {
        owner.sendReport(owner.pageCursor.getCacheType(), owner.pageCursor.getAdSpaceId(), owner.pageCursor.getPlatform(), requestId, startTime, owner.pageCursor.getCachePosition(), 0, 1, errorCode, errmsg, false);
        // The builder lives on the task and is created on the first error only, so the final log
        // holds one line per failed attempt, such as "pl:3 errCode:11040004 errMsg:...".
        if (owner.logBuilder == null) {
            owner.logBuilder = new StringBuilder();
        }
        owner.logBuilder.append("pl:").append(owner.pageCursor.getPlatform()).append(" errCode:").append(errorCode).append(" errMsg:").append(errmsg).append("\n");
        if (!owner.cancelled) {
            // loadNextPage overwrites the cursor's platform, token and ad space id in place, so
            // the loadAds call below sends the new page with a new callback.
            if (owner.pageCursor.loadNextPage()) {//重试更为下一页
                owner.loadAds();
            } else {
                List reqAds = new ArrayList();
                List cachedAds = null;
                DiskCacheManager cacheManager = DiskCacheManager.getInstance();
                // The pool is looked up by page token and yields at most one ad, which is
                // converted like a network result.
                TorchAd ad = cacheManager.getFromPool(owner.pageCursor.getPageToken());
                if (ad != null) {
                    reqAds.add(ad);
                    cachedAds = owner.convertAds(reqAds);
                }
                if (cachedAds != null && cachedAds.size() > 0) {
                    // A pool hit is reported as a separate success with platform 1, a fresh
                    // request id and time, the ad space id of the cached ad, adNum 1 and the
                    // same-ad-space cache flag set.
                    owner.sendReport(owner.pageCursor.getCacheType(), ad.getTorchInfo().getAdSpaceId(), 1, AppContext.getRequestId(), DateUtils.currentTimeOrZero(), owner.pageCursor.getCachePosition(), 1, 0, 0, "", true);
                }
                // The listener gets null when the pool had no ad, and possibly an empty list when
                // the cached ad failed to convert.
                if (owner.listener != null)
                    owner.listener.onAdsLoadedWithId(owner.pageCursor.getPageToken(), cachedAds);
                if (owner.listener != null)
                    owner.listener.onReportLog(owner.logBuilder.toString());
            }
        }
    }

    @Override
    public final void onError(int errorCode, String errmsg) {//失败时候重新load
        // Takes the same steps as reportError, but with the error code and message given by the
        // platform.
        owner.sendReport(owner.pageCursor.getCacheType(), owner.pageCursor.getAdSpaceId(), owner.pageCursor.getPlatform(), requestId, startTime, owner.pageCursor.getCachePosition(), 0, 1, errorCode, errmsg, false);
        if (owner.logBuilder == null) {
            owner.logBuilder = new StringBuilder();
        }
        owner.logBuilder.append("pl:").append(owner.pageCursor.getPlatform()).append(" errCode:").append(errorCode).append(" errMsg:").append(errmsg).append("\n");
        // After cancel, the failure is still reported and logged, but no retry, pool lookup or
        // listener call happens.
        if (!owner.cancelled) {
            if (owner.pageCursor.loadNextPage()) {//重试更为下一页
                owner.loadAds();
            } else {
                List reqAds = new ArrayList();
                List cachedAds = null;
                DiskCacheManager cacheManager = DiskCacheManager.getInstance();
                TorchAd ad = cacheManager.getFromPool(owner.pageCursor.getPageToken());
                if (ad != null) {
                    reqAds.add(ad);
                    cachedAds = owner.convertAds(reqAds);
                }
                if (cachedAds != null && cachedAds.size() > 0) {
                    owner.sendReport(owner.pageCursor.getCacheType(), ad.getTorchInfo().getAdSpaceId(), 1, AppContext.getRequestId(), DateUtils.currentTimeOrZero(), owner.pageCursor.getCachePosition(), 1, 0, 0, "", true);
                }
                if (owner.listener != null)
                    owner.listener.onAdsLoadedWithId(owner.pageCursor.getPageToken(), cachedAds);
                if (owner.listener != null)
                    owner.listener.onReportLog(owner.logBuilder.toString());
            }
        }
    }

}
