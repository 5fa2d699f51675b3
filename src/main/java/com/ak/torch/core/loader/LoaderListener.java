/*
 * Receives converted ads from a network load, pool fallback ads tagged with the page token, and
 * the accumulated error log.
 */
package com.ak.torch.core.loader;

import java.util.List;

/**
 * 广告加载监听器
 */

public interface LoaderListener {
    /**
     * 广告加载并转换成渲染对象后调用
     *
     * @param nativeAds 本次加载的广告对象
     */
    void onAdsLoaded(List nativeAds);

    void onAdsLoadedWithId(final String pageId,final List nativeAds);

    void onReportLog(final String log);

}
