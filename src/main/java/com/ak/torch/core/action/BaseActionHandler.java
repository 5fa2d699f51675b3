/*
 * Base handler for one ad object: it records shows, runs clicks, closes and video events, and
 * gives the shell the ad's material. A click goes from performAction or performTouch into
 * performActionAt, which hands the callback to SplashOrchestrator, and then into onClick, which
 * stores the ad in ResponseCache. handleClick then either passes a download ad to the bridge as
 * 104001 or opens the link through openDeepLink. Per-object state is the show source and shown
 * flag from updateView, a once-only click flag, and the Activity set by bindView and dropped by
 * release or onClose. The data getters read the TorchAd's AdInfo on every call.
 */
package com.ak.torch.core.action;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.ak.ad.model.ClickAction;
import com.ak.torch.action.AdActionHandler;
import com.ak.torch.api.model.AdTrackingUrls;
import com.ak.torch.cache.AdRecord;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.core.deeplink.DeepLinkHelper;
import com.ak.torch.core.factory.AdFactory;
import com.ak.torch.core.report.TrackingRequest;
import com.ak.torch.core.splash.SplashOrchestrator;
import com.ak.torch.model.AdInfo;
import com.ak.torch.model.TorchAd;
import com.ak.util.AppContext;
import com.ak.util.log.Logger;

import org.json.JSONObject;

/**
 * 广告对象的交互处理：展示、点击、关闭、视频事件和数据读取。各平台的子类在此之上按平台协议上报，
 * NativeAd/NativeSplashAd 把 shell 的调用交给它。
 */
public abstract class BaseActionHandler implements AdActionHandler {
    public final TorchAd torchAd;
    /**
     * 自有平台的广告数据，其他平台为 null。
     */
    protected final AdRecord record;
    protected final AdTrackingUrls trackingInfo;
    /**
     * 请求类型（102003/102005 的第二个参数），上报为 cache_type；开屏 2 为离线广告。
     */
    protected final int requestType;
    /**
     * 最近一次展示的来源（shell 为 1，播放器为 0），点击和激活以它上报。
     */
    protected int sourceType;
    /**
     * 是否已展示过。
     */
    protected boolean shown;
    /**
     * Guards sendClick and is never reset, so even after release or onClose a later click sends no
     * tracking.
     */
    private boolean clickSent;
    /**
     * Set only between bindView and release or onClose. While it is null, getContext falls back to
     * the application Context.
     */
    private Activity activity;

    public BaseActionHandler(TorchAd torchAd, int requestType) {
        this.torchAd = torchAd;
        this.requestType = requestType;
        AdInfo adInfo = torchAd.getAdData();
        // Only own-platform data is an AdRecord. For other platforms record stays null, which also
        // turns off the show tracking in updateView.
        this.record = adInfo instanceof AdRecord ? (AdRecord) adInfo : null;
        this.trackingInfo = adInfo.getParser();
    }

    //region 展示

    /**
     * 广告展示。自有平台第一次展示时请求广告的展示监测地址，其他平台由子类按其协议上报。
     */
    @Override
    public void updateView(View render, boolean isOverlayView, int sourceType) {
        this.sourceType = sourceType;
        // Event 10 is tracked only on the first call, and only with own-platform data. sourceType
        // is still overwritten on every call, so a later show by the player changes what clicks
        // report.
        if (!shown && record != null) {
            new TrackingRequest(torchAd, 10, 0, sourceType).putCacheType(requestType)
                    .putCacheStatus(torchAd.getTorchInfo().getCacheType()).track();
        }
        // Set for every platform, because isClickable depends on it.
        shown = true;
    }

    /**
     * 展示过的广告才算点击。
     */
    @Override
    public boolean isClickable() {
        return shown;
    }

    @Override
    public void bindView(Activity acti, View render) {
        this.activity = acti;
    }

    @Override
    public void release() {
        this.activity = null;
    }

    /**
     * 绑定的 Activity，未绑定时为应用的 Context。
     */
    protected Context getContext() {
        return activity != null ? activity : AppContext.getContext();
    }

    //endregion

    //region 点击

    @Override
    public void performAction(Activity acti, View clickView, int adIndex, ActionCallBack actionCallBack) {
        performActionAt(acti, clickView, adIndex, actionCallBack, null, null);
    }

    /**
     * SDK 自己处理的点击（没有 shell 的回调），如播放器上的点击。
     */
    @Override
    public void performTouch(Activity activity, View clickView, Point touchPoint, Point clickPoint) {
        performActionAt(activity, clickView, 0, null, touchPoint, clickPoint);
    }

    /**
     * 每次点击先把自己的回调（可为 null）交给 SplashOrchestrator，deeplink 打开应用时只通知本次点击的回调。
     */
    @Override
    public void performActionAt(Activity acti, View clickView, int adIndex, ActionCallBack actionCallBack,
                                Point touchPoint, Point realPoint) {
        SplashOrchestrator.getInstance().pause(actionCallBack);
        onClick(acti, clickView, adIndex, actionCallBack, touchPoint, realPoint);
    }

    /**
     * 点击的公共部分：广告存入缓存，落地页、下载和 deeplink 按 key（getUnitId）取用。
     * 子类随后按平台上报点击并调用 handleClick。
     */
    public void onClick(Activity activity, View clickView, int clickType, ActionCallBack actionCallBack,
                        Point downPoint, Point upPoint) {
        Logger.info("广告点击:" + torchAd.getTorchInfo().getAdSpaceId() + "\n位置:" + torchAd.getTorchInfo().getIndex());
        ResponseCache.saveToDisk(torchAd);
    }

    /**
     * 触摸：第三方平台没有触摸上报，自有平台由子类上报 22。
     */
    @Override
    public void reportTouch(Point touchPoint) {
        Logger.debug("广告触摸:" + touchPoint);
    }

    /**
     * 点击事件：点在广告本身为 21，点在广告的某个部分（按钮等，clickType 非 0）为 22。
     */
    protected int getClickAction(int clickType) {
        // Example: clickType 0 gives 21, and clickType 3 (a button) gives 22.
        return clickType == 0 ? 21 : 22;
    }

    /**
     * 点击监测地址每个广告对象只请求一次。
     */
    protected void sendClick(TrackingRequest tracker) {
        if (!clickSent) {
            clickSent = true;
            tracker.track();
        }
    }

    /**
     * 执行点击的动作：下载类广告（类型 1）交给下载模块（104001），其他打开落地页。
     */
    public void handleClick(Activity activity, int clickType, ActionCallBack actionCallBack) {
        ClickAction action = torchAd.getAdData().getListener();
        if (torchAd.getAdData().getType() == 1) {
            // Called for its side effect: getInstance runs AdFactory.init, so CoreBridge is
            // created before reportEvent. Without a bridge, reportEvent returns null and the call
            // reaches nothing.
            AdFactory.getInstance();
            AdFactory.reportEvent(104001, getUnitId(), action.url);
        } else {
            // For own ads these extras hold "path" (the click url) and, when the ad has one,
            // "browser_pkg".
            openDeepLink(activity, action.extras, actionCallBack);
        }
    }

    /**
     * 打开链接（params 的 "path"）：有 shell 的回调时在 shell 的落地页中打开；没有回调或带
     * "deep_link" 时交给系统（browser_pkg 指定的浏览器优先）。回调等待 deeplink 打开其他应用的结果。
     */
    protected void openDeepLink(Context context, JSONObject params, ActionCallBack actionCallBack) {
        SplashOrchestrator.getInstance().pause(actionCallBack);
        // Example: with a callback and params {"path": u}, the shell opens u with key getUnitId().
        // With "deep_link": true, or with a null callback, DeepLinkHelper.openDeepLink(params)
        // handles it instead.
        if (actionCallBack != null && !params.optBoolean("deep_link")) {
            actionCallBack.onLandingPage(getUnitId(), params.optString("path"));
        } else {
            DeepLinkHelper.openDeepLink(params);
        }
    }

    /**
     * 广告的应用能否直接打开：尝试以 deeplink 唤起，结果上报 71/72。
     */
    @Override
    public boolean launchApp() {
        AdInfo adInfo = torchAd.getAdData();
        return DeepLinkHelper.handleResult(adInfo.getId(), adInfo.getSource(), adInfo.getListener().packageName);
    }

    //endregion

    //region 关闭

    /**
     * 广告关闭（关闭和不喜欢都传 1）：放开绑定的 Activity。
     */
    @Override
    public void onClose(int closeStatus) {
        Logger.info("广告关闭:" + torchAd.getTorchInfo().getAdSpaceId() + " " + closeStatus);
        // release only drops the Activity; shown and the click flag keep their values.
        release();
    }

    /**
     * 不喜欢：关闭广告。
     */
    @Override
    public void reportDislike(int itemId, String itemName) {
        onClose(1);
    }

    //endregion

    //region 视频

    @Override
    public void onVideoChanged(int videoEvent, int progressPosition, int clickType) {
        onVideoChanged(null, videoEvent, progressPosition, clickType);
    }

    /**
     * 视频事件（81 开始、82 缓冲、83 播放、84 暂停、85 跳过）上报到广告的监测地址。
     */
    @Override
    public void onVideoChanged(View videoView, int videoEvent, int progressPosition, int clickType) {
        // Ads without a video report nothing. The event id is passed through unchanged, and
        // progressPosition is sent as the view time.
        if (isVideo()) {
            new TrackingRequest(torchAd, videoEvent, 0, clickType).putViewTime(progressPosition).track();
        }
    }

    /**
     * 播放进度：只有自有平台有进度打点（子类）。
     */
    @Override
    public void updateVideoProgress(int progressPosition) {
        Logger.debug("视频进度:" + progressPosition);
    }

    //endregion

    //region 数据

    @Override
    public TorchAd getTorchAd() {
        return torchAd;
    }

    /**
     * 广告的缓存 key（ResponseCache、下载、落地页和视频缓存都用它）。
     */
    @Override
    public String getUnitId() {
        // For own ads this is AdRecord.getId: built once from adid, create time and index. Two
        // copies of the same adid with different index or create time therefore get different
        // keys.
        return torchAd.getAdData().getId();
    }

    /**
     * 素材（标题、图片、视频等），已缓存的资源为本地文件地址。
     */
    @Override
    public JSONObject getExtras() {
        return torchAd.getAdData().getJsonField(false);
    }

    /**
     * 广告交给 shell 的附加字段（自有平台的 ext），其他平台为 null。
     */
    @Override
    public JSONObject getMaterial() {
        return torchAd.getAdData().getExtJson();
    }

    @Override
    public boolean isVideo() {
        // Reads the material JSON on each call. An empty or missing "video" means the ad is not a
        // video, which also silences onVideoChanged.
        return !TextUtils.isEmpty(getExtras().optString("video"));
    }

    @Override
    public String getTitle() {
        return getExtras().optString("title");
    }

    /**
     * 素材图片的高度。
     */
    @Override
    public int getHeight() {
        return getExtras().optInt("h");
    }

    /**
     * 交互类型：0 落地页，1 下载（第三方平台的取值见各平台数据）。
     */
    @Override
    public int getInteractType() {
        return torchAd.getAdData().getType();
    }

    /**
     * 点击打开的地址。
     */
    @Override
    public String getLinkUrl() {
        return torchAd.getAdData().getListener().url;
    }

    /**
     * 是否取自缓存池。
     */
    @Override
    public boolean isLoaded() {
        // Only cache type 1 counts as loaded; any other value, including 0, reads as false.
        return torchAd.getTorchInfo().getCacheType() == 1;
    }

    @Override
    public boolean isExpired() {
        return torchAd.getAdData().isStale();
    }

    //endregion
}
