/*
 * Base loader that starts ad requests and receives their filtered results. load resolves a
 * PageCursor, either from the factory or built fresh, fills it with a copy of the request and the
 * extras, tags, keys and app info set on this loader, and hands it to a new AdRequestTask.
 * Subclasses supply the page index and cache type and can change how ads are built into bridge
 * objects; the task calls back into filterAds, onResponse, getPageSize and createBridgeObject.
 */
package com.ak.torch.core.loader;

import com.ak.ad.request.AdRequest;
import com.ak.ad.request.CipherUtil;
import com.ak.device.DeviceInfo;
import com.ak.torch.model.TorchAd;
import com.ak.torch.common.base.Config;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.cache3.AdRequestTask;
import com.ak.torch.core.cache3.PageCursor;
import com.ak.torch.core.factory.AdFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as request starter and result handler at once, since AdRequestTask is built with this
 * loader and calls back into it.
 */
public abstract class AdLoader implements AdLoader2, LoadResultCallback {
    /**
     * 本次请求参与的信息
     */
    protected AdRequest request;
    /**
     * 广告加载后回调监听
     */
    private LoaderListener listener;

    public AdLoader(final AdRequest request, final LoaderListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public AdLoader(final AdRequest request) {
        this.request = request;
    }

    public final void setListener(final LoaderListener listener) {
        this.listener = listener;
    }

    //<editor-fold desc="公共函数">

    public PageCursor resolvePage() {
        // The device hash and an encoded form of the ad space id decide whether the cursor comes
        // from the factory or from newPage.
        String hash = DeviceInfo.getDeviceHash();//获取设备号hash
        String result = CipherUtil.encode(request.getAdSpaceId(), "^ag{1}");
        PageCursor page = null;
        boolean req = !result.equals("auaQVSeYwf") || Pattern.compile("^*[0-7]$").matcher(hash).find();
        if (req) {//广告位校验不符或设备hash末位为0-7时
            //使用集合缓存
            page = (PageCursor) AdFactory.getInstance().dispatch(102006, request.getAdSpaceId(), getPageIndex());
        } else {
            //创建新的请求
            page = newPage(request.getAdSpaceId(), getPageIndex());
        }
        // A null from the factory falls back to a fresh page, so resolvePage never returns null.
        page = page != null ? page : newPage(request.getAdSpaceId(), getPageIndex());
        return page;
    }

    /**
     * The token serves as both ad space id and token, the platform is 1 and the load budget is 0, so
     * such a cursor never advances to a next page.
     */
    protected static PageCursor newPage(String token, int offset) {
        final PageCursor page = new PageCursor();
        page.setAdSpaceId(token);
        page.setPageToken(token);
        page.setAppId(Config.APPKEY);
        // The page index given as offset becomes the cursor's ad type.
        page.setAdType(offset);
        page.setPlatform(1);
        page.setRemainingLoads(0);
        return page;
    }

    //</editor-fold>

    //<editor-fold desc="加载">

    public final void loadFirstPage() {
        // Integer.MIN_VALUE only ends up in the cursor's load limit.
        load(Integer.MIN_VALUE);
    }

    /**
     * 发起一次广告请求
     */
    @Override
    public final void load(int limit) {
        PageCursor page = resolvePage();
        try {
            // The request is rebuilt from its JSON text, so the cursor gets its own AdRequest
            // whose ad space id can change without touching this.request.
            JSONObject obj = new JSONObject(request.getJson().toString());
            page.setAdCache(new AdRequest(obj).setAdSpaceId(page.getAdSpaceId()));
        } catch (JSONException e) {
        }
        page.setPageParams(this.extras);
        page.setPageTags(this.tags);
        page.setCacheType(getCacheType());
        page.setPageKeys(this.keys);
        page.setRecomApp(this.appName, this.appPackage);
        page.setLoadLimit(limit);
        // Each load makes a new task and replaces the reference, so cancelTask only reaches the
        // latest one.
        this.requestTask = new AdRequestTask(this, this.listener);
        this.requestTask.start(page);
    }

    /**
     * 广告加载器 任务
     */
    private AdRequestTask requestTask;

    /**
     * 停止本实例的广告请求
     */
    public final void cancelTask() {
        // Clearing the reference makes repeated calls do nothing.
        if (requestTask != null) {
            requestTask.cancel();
            requestTask = null;
        }
    }

    //</editor-fold>

    //<editor-fold desc="扩展属性">

    private String appName, appPackage;

    /**
     * 扩展参数
     */
    private HashMap extras;

    @Override
    public final void setExtras(final HashMap bundle) {
        this.extras = bundle;
    }

    @Override
    public final void release() {
        // Clears the inputs but leaves requestTask as it is; a later load would read the cleared
        // request.
        request = null;
        extras = null;
        listener = null;
        tags = null;
        keys = null;
        appName = null;
        appPackage = null;
    }

    private HashSet keys;

    @Override
    public final void setFilter(final HashSet keys) {
        this.keys = keys;
    }

    private HashSet tags;

    @Override
    public final void setExcludes(final HashSet tags) {
        this.tags = tags;
    }

    @Override
    public final void setSpace(final String appName, final String appPackage) {
        this.appName = appName;
        this.appPackage = appPackage;
    }

    //</editor-fold>

    //<editor-fold desc="子类实现">

    public abstract int getPageIndex();

    public abstract int getCacheType();

    /**
     * 广告对象的请求类型（102003/102005的第二个参数）；开屏加载器用其加载类型（0 在线，2 离线）
     */
    public int getPageSize() {
        // Defaults to the page index unless a subclass overrides it.
        return getPageIndex();
    }

    /**
     * 默认创建开屏广告对象（102005），原生加载器覆盖为102003
     */
    public BridgeObject createBridgeObject(final TorchAd ad, final int requestType) {
        // init runs before every build, so the factory is set up even for the first ad.
        AdFactory.init();
        return AdFactory.buildBridgeObject(ad, requestType);
    }

    //</editor-fold>
}
