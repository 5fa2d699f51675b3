/*
 * Finishes a "203" click after ClickReporter answers. With a landing URL it adds the ad parser's
 * download-start, download-complete and install tracking URLs to the ad JSON under tk_dl_begin,
 * tk_dl_done and tk_ins, and refreshes the response cache. If the handler's target URL still
 * equals the listener URL, it swaps in a ClickAction pointing at the landing URL. Both callbacks
 * then call the handler's handleClick with the stored activity, click type and callback.
 */
package com.ak.torch.ad.interaction;

import android.app.Activity;

import com.ak.ad.model.ClickAction;
import com.ak.torch.json.JsonUtil;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.click.ClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

final class DeepLinkCallback implements ClickListener {

    /**
     * Activity, click type and callback are held from the click so the deferred handleClick gets
     * the same arguments.
     */
    private Activity activity;
    private int clickType;
    private ActionCallBack actionCallBack;
    private AdActionHandler mStrategy;


    DeepLinkCallback(final AdActionHandler strategy, final Activity activity, final int clickType,
                     final ActionCallBack actionCallBack) {
        this.mStrategy = strategy;
        this.activity = activity;
        this.clickType = clickType;
        this.actionCallBack = actionCallBack;
    }

    @Override
    public final void onClickResult(final String landingUrl, final String clickId) {
        // Writes into the ad's own JSON object, so the tracking lists are present when updateCache
        // stores the ad.
        final JSONObject json = mStrategy.torchAd.getJson();
        final JSONArray jsonArrayDlBegin = new JSONArray();
        for (final Object s : mStrategy.torchAd.getAdData().getParser().getDownloadStartUrls()) {
            jsonArrayDlBegin.put(s);
        }
        JsonUtil.putSafely(json,"tk_dl_begin", jsonArrayDlBegin);
        final JSONArray jsonArrayDlDone = new JSONArray();
        for (final Object s : mStrategy.torchAd.getAdData().getParser().getDownloadCompleteUrls()) {
            jsonArrayDlDone.put(s);
        }
        JsonUtil.putSafely(json,"tk_dl_done", jsonArrayDlDone);
        final JSONArray jsonArrayIns = new JSONArray();
        for (final Object s : mStrategy.torchAd.getAdData().getParser().getInstallCompleteUrls()) {
            jsonArrayIns.put(s);
        }
        JsonUtil.putSafely(json,"tk_ins", jsonArrayIns);
        ResponseCache.updateCache(mStrategy.torchAd);
        // After one swap the listener URL becomes the landing URL. A later result then swaps again
        // only if that landing URL equals the original target.
        if (mStrategy.targetUrl.equals(mStrategy.torchAd.getAdData().getListener().url)) {
            final JSONObject extra = new JSONObject();
            // The landing URL is also stored as "path" in the new action's extras.
            JsonUtil.putSafely(extra,"path", landingUrl);

            final ClickAction eventData = new ClickAction();
            eventData.url = landingUrl;
            eventData.extras = extra;

            mStrategy.torchAd.getAdData().setListener(eventData);
        }
        mStrategy.handleClick(activity, clickType, actionCallBack);
    }

    @Override
    public final void onReportSuccess() {
        // A successful report without a landing result still continues to handleClick.
        mStrategy.handleClick(activity, clickType, actionCallBack);
    }
}
