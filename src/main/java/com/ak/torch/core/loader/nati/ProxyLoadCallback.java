/*
 * Collects results from all item loaders of one proxy load and reports them once. Every
 * onAdsLoaded or onReportLog counts one finished loader. When the count reaches the expected
 * total, the gathered ads go to the proxy's listener, or a failure is reported if none arrived.
 * After a successful dispatch on network type 1, qualifying ads whose listener URL is in the
 * cloud-configured pre_dl_list are handed to AdFactory for pre-download.
 */
package com.ak.torch.core.loader.nati;

import android.text.TextUtils;

import com.ak.device.ConfigUtil;
import com.ak.filter.AdBlacklist;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.factory.AdFactory;
import com.ak.torch.core.loader.LoaderListener;
import com.ak.torch.core.task.config.CloudSwitchCache;
import com.ak.torch.model.TorchAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ProxyLoadCallback implements LoaderListener {
    /**
     * Only changed inside the LoaderListener.class lock.
     */
    private volatile int completedCount;
    private List cachedAds;
    private List loadedAdsList;

    private final int totalCount;

    private NativeAdLoaderProxy proxy;

    public ProxyLoadCallback(NativeAdLoaderProxy proxy, int totalCount) {
        this.proxy = proxy;
        completedCount = 0;
        loadedAdsList = new CopyOnWriteArrayList();
        cachedAds = new ArrayList();
        this.totalCount = totalCount;
    }

    // true once every item loader has reported back
    private boolean countDone() {
        // Example with totalCount 2: the first report makes 1 and returns false, and the second
        // makes 2 and returns true. A third report would make 3 and never match again, so
        // completion fires only on the exact count.
        ++this.completedCount;
        return this.completedCount == this.totalCount;
    }

    @Override
    public final void onAdsLoaded(List nativeAds) {
        // The lock is the LoaderListener class, so it is shared by every callback instance, not
        // just this one.
        synchronized (LoaderListener.class) {
            loadedAdsList.addAll(nativeAds);

            if (countDone()) {
                dispatchLoaded();
            }
        }
    }

    @Override
    public final void onAdsLoadedWithId(String placeId, List nativeAds) {
        synchronized (LoaderListener.class) {
            if ((nativeAds != null) && nativeAds.size() > 0) {
                this.loadedAdsList.addAll(nativeAds);
            }
        }
    }

    @Override
    public final void onReportLog(String error) {
        synchronized (LoaderListener.class) {
            if (countDone()) {
                if (this.loadedAdsList.size() != 0) {
                    dispatchLoaded();
                } else if (this.proxy.listener != null) {
                    this.proxy.listener.reportFailure(11040001, error);
                }
            }
        }
    }

    private void dispatchLoaded() {
        this.cachedAds.addAll(this.loadedAdsList);
        if (this.proxy.listener != null) {
            this.proxy.listener.reportSuccess(this.cachedAds);
        }

        /**预下载逻辑开始**/
        if (com.ak.device.ConfigUtil.getNetworkType() == 1) {
            Iterator iterator = this.loadedAdsList.iterator();
            while (iterator.hasNext()) {
                BridgeObject obj = (BridgeObject) iterator.next();
                // fetch the ad model behind the bridge object
                TorchAd ad = (TorchAd) obj.invoke(73201);
                // An ad qualifies only with retry count 1, a non-empty listener URL, data type 1
                // and cache type 0.
                if (ad != null
                        && ad.getAdData().getRetryCount() == 1
                        && !TextUtils.isEmpty(ad.getAdData().getListener().url)
                        && ad.getAdData().getType() == 1
                        && ad.getTorchInfo().getCacheType() == 0) {
                    // The setting is a comma-separated list, and the ad URL must equal one entry
                    // exactly and not be blacklisted.
                    String urlStr = CloudSwitchCache.getString("pre_dl_list", "");
                    List dlList = null;
                    if (!TextUtils.isEmpty(urlStr)) {
                        dlList = new ArrayList();
                        dlList.addAll(Arrays.asList(urlStr.split(",")));
                    }

                    if (dlList != null
                            && dlList.size() > 0
                            && dlList.contains(ad.getAdData().getListener().url)
                            && !AdBlacklist.isBlocked(ad.getAdData().getListener().url)) {
                        AdFactory.init();
                        AdFactory.create(8002, ad);
                    }
                }
            }
        }
        /**预下载逻辑结束**/
    }
}
