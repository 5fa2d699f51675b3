/*
 * Carries the state of one ad request page: the current platform, token, ad space and app ids, the
 * AdRequest body, and the extras copied from the loader. Getters and setters mostly store and
 * return fields, but the cache position is read from and written to the wrapped AdRequest's ad
 * number. loadNextPage uses a load budget and a PageLoader to move the cursor in place to another
 * page, which is how AdRequestCallback retries after a failure.
 */
package com.ak.torch.core.cache3;

import com.ak.ad.request.AdRequest;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 广告页容器
 */

public final class PageCursor {
    /**
     * 发起请求的广告请求对象
     */
    private AdRequest adCache;

    /**
     * 请求平台Id
     */
    private int platform;

    /**
     * Used as the key for the disk pool fallback and as the page id passed to onAdsLoadedWithId.
     */
    private String pageToken;
    /**
     * 广告请求的应用Id (appid)
     */
    private String appId;

    /**
     * 请求平台的广告位Id
     */
    private String adSpaceId;

    /**
     * Starts at -1 and is only stored and returned here.
     */
    private int state = -1;

    /**
     * 广告请求的Bundle参数
     */
    private HashMap pageParams;

    /**
     * 广告请求的Tag参数
     */
    private HashSet pageTags;

    /**
     * 广告请求的Keyword参数
     */
    private HashSet pageKeys;


    /**
     * Passed to the PageLoader to pick the next page; newPage fills it from the loader's page
     * index.
     */
    private int adType;

    /**
     * 表示请求缓存的那个Pool pool的唯一标识
     * 错误日志上报辅助函数
     */
    private int cacheType;

    /**
     * 本页可进行的剩余load次数
     */
    private int remainingLoads;

    /**
     * 广告加载器，receiver，错误后，自动继续加载
     */
    private PageLoader loader;

    public final AdRequest getAdCache() {
        return adCache;
    }

    public final void setAdCache(AdRequest adCache) {
        this.adCache = adCache;
    }

    /**
     * 获取请求平台Id
     */
    public final int getPlatform() {
        return platform;
    }

    public final void setPlatform(int platform) {
        this.platform = platform;
    }

    /**
     * 获取请求PageToken
     */
    public final String getPageToken() {
        return pageToken;
    }

    public final void setPageToken(final String pageToken) {
        this.pageToken = pageToken;
    }


    /**
     * 获取请求平台的广告位Id
     */
    public final String getAdSpaceId() {
        return adSpaceId;
    }

    public final void setAdSpaceId(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    /**
     * 获取请求的应用Id
     */
    public final String getAppId() {
        return appId;
    }

    public final void setAppId(final String appId) {
        this.appId = appId;
    }

    /**
     * Reads the wrapped AdRequest, so setAdCache must run first; AdLoader.load does this before
     * the task starts.
     */
    public final int getCachePosition() {
        return adCache.getAdNum();
    }

    public final void setCachePosition(final int cachePosition) {
        adCache.setAdNum(cachePosition);
    }

    public final int getState() {
        return state;
    }

    public final void setState(final int state) {
        this.state = state;
    }

    public final HashMap getPageParams() {
        return pageParams;
    }

    public final void setPageParams(HashMap pageParams) {
        this.pageParams = pageParams;
    }

    public final HashSet getPageTags() {
        return pageTags;
    }

    public final void setPageTags(HashSet pageTags) {
        this.pageTags = pageTags;
    }

    public final HashSet getPageKeys() {
        return pageKeys;
    }

    public final void setPageKeys(HashSet pageKeys) {
        this.pageKeys = pageKeys;
    }

    /**
     * Set only together with the package through setRecomApp.
     */
    private String recomAppName;

    private String recomAppPackage;

    public final String getRecomAppName() {
        return recomAppName;
    }

    /**
     * Name and package are always set together so they cannot drift apart.
     */
    public final void setRecomApp(String recomAppName, String recomAppPackage) {
        this.recomAppName = recomAppName;
        this.recomAppPackage = recomAppPackage;
    }

    public final String getRecomAppPackage() {
        return this.recomAppPackage;
    }

    public final int getAdType() {
        return adType;
    }

    public final void setAdType(final int adType) {
        this.adType = adType;
    }

    /**
     * 获取请求的PoolID,辅助错误上报
     */
    public final int getCacheType() {
        return cacheType;
    }

    public final void setCacheType(final int cacheType) {
        this.cacheType = cacheType;
    }

    public final void setRemainingLoads(final int remainingLoads) {
        this.remainingLoads = remainingLoads;
    }

    public final void setLoader(final PageLoader loader) {
        this.loader = loader;
    }

    /**
     * Only stored and returned here; loadFirstPage passes Integer.MIN_VALUE.
     */
    private int loadLimit;

    public final int getLoadLimit() {
        return this.loadLimit;
    }

    public final void setLoadLimit(final int limit) {
        this.loadLimit = limit;
    }

    /**
     * 加载下一页广告
     */
    public final boolean loadNextPage() {
        // Post-decrement: with a budget of 2, the first two calls may advance and the third
        // returns false and leaves the budget at -1. The budget is used up even when the loader
        // finds no page.
        if (remainingLoads-- > 0) {
            // The loader gets the current token and ad type; a null result leaves the cursor
            // unchanged.
            PageCursor next = loader.loadPage(pageToken, adType);
            if (next != null) {
                // Only the page identity fields are copied from the next cursor. The state,
                // params, tags, keys, cache type, load limit, load budget and loader stay as they are on this
                // cursor.
                adCache.setAdSpaceId(next.adSpaceId);
                // The wrapped AdRequest receives the new ad space id as well, so the next
                // dispatched request and the cursor agree.
                this.adSpaceId = next.adSpaceId;
                this.pageToken = next.pageToken;
                this.appId = next.appId;
                this.platform = next.platform;
                this.adType = next.adType;
                return true;
            }
        }
        // False tells the callback to stop retrying and use the pool fallback.
        return false;
    }
}
