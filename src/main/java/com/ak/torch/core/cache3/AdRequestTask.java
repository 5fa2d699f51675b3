/*
 * Drives one ad load over a page cursor: start stores the cursor and dispatches the first request,
 * and each AdRequestCallback decides whether to deliver, retry with the next page or fall back to
 * the pool. The callback reads and writes this task's package-private fields (loader, cursor,
 * listener, cancel flag, log) directly. sessionId is fixed at construction, and every report
 * carries it next to the per-attempt request id.
 */
package com.ak.torch.core.cache3;

import com.ak.torch.model.TorchAd;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.factory.AdFactory;
import com.ak.torch.core.loader.AdLoader;
import com.ak.torch.core.loader.LoaderListener;
import com.ak.torch.core.report.TrackingRequest;
import com.ak.util.AppContext;
import com.ak.util.date.DateUtils;
import com.ak.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶级请求任务
 */
public final class AdRequestTask {


    //<editor-fold desc="成员变量">

    /**
     * 本次任务标记 重试时 使用同一标记
     */
    private String sessionId;

    /**
     * 广告加载器
     */
    AdLoader loader;

    /**
     * Assigned by start and changed in place by loadNextPage between attempts; callbacks read it
     * for reports, so it has to be set before loadAds runs.
     */
    PageCursor pageCursor;

    /**
     * 广告加载后回调监听
     */
    LoaderListener listener;

    /**
     * 本次任务是否被取消
     */
    boolean cancelled = false;

    /**
     * 本任务的日志
     */
    StringBuilder logBuilder;

    //</editor-fold>

    //<editor-fold desc="Page加载">

    final void loadAds() {
        // Each attempt fetches its own request id and start time and passes them to the callback,
        // so retry reports can be told apart.
        String requestId = AppContext.getRequestId();
        long startTime = DateUtils.currentTimeOrZero();
        Logger.debug("本次请求平台Id:" + pageCursor.getPlatform() + "----------------");
        // The callback receives this task, so its results act on this task's cursor and flags.
        AdFactory.getInstance().dispatch(102001, pageCursor, requestId, new AdRequestCallback(this, requestId, startTime));
    }


    /**
     * Casts every element to TorchAd and builds each with the loader's page size as request type;
     * null results are skipped, so three ads with one failed build give a list of two.
     */
    List convertAds(List requests) {
        List result = new ArrayList();
        //模型转换
        for (Object requestAd : requests) {
            // 接下来要渲染的广告
            BridgeObject bo = loader.createBridgeObject((TorchAd) requestAd, loader.getPageSize());
            if (bo != null) {
                result.add(bo);
            }
        }
        return result;
    }

    //</editor-fold>

    //<editor-fold desc="报告">

    final void sendReport(int cacheId, String adSpaceId, int platform, String requestId, long startTime, int cachePosition, int adNum, int failed, int errorCode, String errorMsg, boolean isSameAdspaceCache) {
        // The per-request requestId argument and the task-wide this.sessionId are both reported,
        // which lets retries be grouped under one task.
        new TrackingRequest(adSpaceId, platform, requestId)
                .putRequestInfo(cacheId, cachePosition, adNum, failed, errorCode, errorMsg, startTime, this.sessionId)
                .putCacheStatus(isSameAdspaceCache ? 1 : 0)
                .track();
    }

    //</editor-fold>

    public final void cancel() {
        // Only sets the flag; a request already in flight still completes, and its callback checks
        // the flag before delivering or retrying.
        this.cancelled = true;
    }

    public final void start(final PageCursor req) {
        this.pageCursor = req;
        // The cursor is stored before loadAds, since loadAds and the callbacks read it.
        this.loadAds();
    }

    public AdRequestTask(final AdLoader loader, final LoaderListener listener) {
        this.loader = loader;
        this.listener = listener;
        // Fetched once here, so all retries of this task report the same session id.
        sessionId = AppContext.getRequestId();
    }



}
