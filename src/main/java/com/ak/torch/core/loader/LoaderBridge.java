/*
 * Wraps a BridgeObject and forwards load results to it through invoke, after an optional timing
 * report. configure stores the ad type, start time, placement id and ad object; sendStat uses them
 * to report success or failure with the request duration, and only when a start time was
 * configured and TaskGate is enabled.
 */
package com.ak.torch.core.loader;

import com.ak.torch.model.TorchAd;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.common.bridge.BridgeObjectProxy;
import com.ak.torch.core.report.TrackingRequest;
import com.ak.torch.core.task.config.TaskGate;
import com.ak.util.date.DateUtils;
import com.ak.util.log.Logger;

import java.util.List;

/**
 * 加载器的响应数据的声明
 *
 */
public final class LoaderBridge extends BridgeObjectProxy {
    public LoaderBridge(final BridgeObject impl) {
        super(impl);
    }

    //<editor-fold desc="数据">

    /**
     * 广告类型
     */
    private int adType;
    /**
     * 请求的广告位ID
     */
    private String placementId;
    /**
     * 本次请求的广告对象
     */
    private TorchAd requestInfo;

    /**
     * Must run before reportSuccess or reportFailure if timing should be tracked; without it the
     * start time stays -1 and no stat is sent.
     */
    public final void configure(final int adType, long departTime, final String id,
                                final TorchAd ad) {
        this.adType = adType;
        this.requestStartTime = departTime;
        this.placementId = id;
        this.requestInfo = ad;
    }

    /**
     * 请求起始时间
     */
    private long requestStartTime = -1;

    //</editor-fold>

    //<editor-fold desc="公共函数">

    public final void reportSuccess(List ads) {
        Logger.info("广告请求成功:" + ads.size());
        sendStat(true);
        // The ad list goes to the wrapped object after the stat is sent.
        invoke(73051, ads);
    }

    public final void reportFailure(int errorCode, String errMsg) {
        Logger.info("广告请求失败:" + errorCode + "  " + errMsg);
        sendStat(false);
        invoke(73052, errorCode, errMsg);
    }

    private void sendStat(final boolean suc) {
        // -1 marks a bridge that was never configured.
        if (requestStartTime != -1 && TaskGate.isEnabled()) {
            if (requestInfo != null) {
                // With an ad object, the report is built from it and includes the ad type as cache
                // type; otherwise only the placement id is used.
                new TrackingRequest(requestInfo
                        , 100, 0, 0).putCacheType(adType).putSplashTime(suc, requestStartTime, DateUtils.currentTimeOrZero()).track();
            } else {
                new TrackingRequest(placementId).putSplashTime(suc, requestStartTime, DateUtils.currentTimeOrZero()).track();
            }

        }
    }

    //</editor-fold>
}
