/*
 * Fans one native ad load out into one NativeAdItemLoader per AdRequest. Each loader gets the
 * proxy's current extras, filter, excludes and space, then runs in its own NativeLoadTask on the
 * shared TaskScheduler. All loaders of one load share a single ProxyLoadCallback, which reports
 * the combined result to the LoaderBridge listener held here. invoke lets bridge callers reach
 * load, the setters and release through numeric call types. release drops the listener and cancels
 * everything started so far.
 */
package com.ak.torch.core.loader.nati;

import com.ak.ad.request.AdRequest;
import com.ak.task.RepeatTask;
import com.ak.task.TaskScheduler;
import com.ak.torch.common.base.Config;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.loader.AdLoader2;
import com.ak.torch.core.loader.LoaderBridge;
import com.ak.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class NativeAdLoaderProxy implements BridgeObject, AdLoader2 {
    /**
     * Package-private because ProxyLoadCallback reads it directly; release sets it to null, after
     * which late callbacks report nothing.
     */
    LoaderBridge listener;
    private String appName;
    private String appPackage;
    private HashMap extraMap;
    private HashSet filterSet;
    private HashSet excludeSet;
    private List adLoaders = new ArrayList();
    private List loadTasks = new ArrayList();

    /**
     * Paging counters that persist across loads: mode 2 pre-increments this one, and mode 1
     * pre-decrements backwardSeq.
     */
    private int forwardSeq = 1;
    private int backwardSeq = -1;

    private List defaultAds;

    public NativeAdLoaderProxy(List ads, LoaderBridge listener) {
        this.listener = listener;
        this.defaultAds = ads;
    }

    @Override
    public final void load(int mode) {
        loadAds(mode, defaultAds);
    }

    /**
     * Example: starting from the initial counters, mode 2 sends page 2 and a second mode 2 sends
     * page 3. Mode 1 sends page -2, mode 0 sends page 1, and -1 or any other mode sends
     * Integer.MIN_VALUE.
     */
    private void loadAds(int mode, List adItems) {
        // Locks on the class rather than the instance, so loads from every proxy instance are
        // serialized against each other.
        synchronized (NativeAdLoaderProxy.class) {
            // the page index sent with the request depends on the load mode
            int pageIndex;
            switch (mode) {
                case -1:
                    pageIndex = Integer.MIN_VALUE;
                    break;

                case 2:
                    forwardSeq += 1;
                    pageIndex = forwardSeq;
                    break;

                case 1:
                    backwardSeq -= 1;
                    pageIndex = backwardSeq;
                    break;

                case 0:
                    pageIndex = 1;
                    break;

                default:
                    pageIndex = Integer.MIN_VALUE;
                    break;
            }

            // An empty or null list falls back to the last non-empty list this proxy was given.
            List adItems2Load = resolveAds(adItems);

            // The callback is sized to the number of requests so it can tell when the last item
            // loader has reported.
            ProxyLoadCallback compositeCallback = new ProxyLoadCallback(this, adItems2Load.size());

            List loadedAdLoaders = new ArrayList();
            for (int i = 0; i < adItems2Load.size(); i++) {
                AdRequest adItem = (AdRequest) adItems2Load.get(i);

                AdLoader2 adLoader = new NativeAdItemLoader(adItem, compositeCallback);
                // Loaders receive the field values as they are now; a later setExtras or setFilter
                // replaces the field and does not affect loaders already built.
                adLoader.setExtras(extraMap);
                adLoader.setFilter(filterSet);
                adLoader.setExcludes(excludeSet);
                adLoader.setSpace(appName, appPackage);

                loadedAdLoaders.add(adLoader);
            }

            // Every loader of this call shares the same pageIndex.
            for (Iterator it = loadedAdLoaders.iterator(); it.hasNext(); ) {
                AdLoader2 adLoader = (AdLoader2) it.next();
                RepeatTask loadTask = new NativeLoadTask(adLoader, pageIndex);
                TaskScheduler.getInstance().schedule(loadTask);
                // Tasks are kept so release() can cancel them; release() then empties the list.
                loadTasks.add(loadTask);
            }

            // Loaders accumulate across load calls until release clears them.
            this.adLoaders.addAll(loadedAdLoaders);

            Logger.info("广告请求:" + resolveAds(adItems) + "\nisTest:" + Config.ADTEST);

            // A non-empty list becomes the new default, so a later load(mode) repeats the same
            // requests.
            if (adItems != null && adItems.size() != 0) {
                this.defaultAds = adItems;
            }
        }
    }

    private List resolveAds(List adItems) {
        if (adItems == null || adItems.size() <= 0) {
            adItems = this.defaultAds;
        }

        return adItems;
    }

    /**
     * Converts each JSONObject to an AdRequest; a null input gives an empty list, which makes
     * loadAds fall back to the default ads.
     */
    private static List toAdItems(ArrayList nativeAds) {
        List adItems = new ArrayList();

        if (nativeAds == null) {
            return adItems;
        }

        for (Iterator it = nativeAds.iterator(); it.hasNext(); ) {
            JSONObject nativeJson = (JSONObject) it.next();
            AdRequest adItem = new AdRequest(nativeJson);
            adItems.add(adItem);
        }
        return adItems;
    }

    @Override
    public final void setExtras(HashMap extras) {
        this.extraMap = extras;
    }

    @Override
    public final void setFilter(HashSet filterIds) {
        this.filterSet = filterIds;
    }

    @Override
    public final void release() {
        // The listener is cleared first, so any callback that finishes while loaders are being
        // released reports nothing.
        this.listener = null;

        for (Iterator it = adLoaders.iterator(); it.hasNext(); ) {
            AdLoader2 adLoader = (AdLoader2) it.next();
            adLoader.release();
        }
        this.adLoaders.clear();

        for (Iterator it = loadTasks.iterator(); it.hasNext(); ) {
            RepeatTask loadTask = (RepeatTask) it.next();
            TaskScheduler.getInstance().cancel(loadTask);
        }
        this.loadTasks.clear();
    }

    @Override
    public final void setExcludes(HashSet excludes) {
        this.excludeSet = excludes;
    }

    @Override
    public final void setSpace(String appName, String appPackage) {
        this.appName = appName;
        this.appPackage = appPackage;
    }

    @Override
    public Object invoke(int callType, Object... args) {
        switch (callType) {
            case 73001: {
                loadAds(-1, toAdItems((ArrayList) args[0]));
                return null;
            }

            case 73007: {
                loadAds((Integer) args[0], toAdItems((ArrayList) args[1]));
                return null;
            }

            case 73003: {
                setFilter((HashSet) args[0]);
                break;
            }

            case 73004: {
                setExtras((HashMap) args[0]);
                break;
            }

            case 73005: {
                setExcludes((HashSet) args[0]);
                break;
            }

            case 73006: {
                setSpace((String) args[0], (String) args[1]);
                break;
            }

            case 73002: {
                release();
                break;
            }
        }
        Logger.debug("调用方法:" + callType);
        return null;
    }
}
