/*
 * Listener that finishes a click after ClickReporter reports. It keeps the activity, click type
 * and callback from the original onClick, so that either outcome ends in clickHandler.handleClick
 * with those same arguments.
 */
package com.ak.torch.d.click;

import android.app.Activity;

import com.ak.ad.model.ClickAction;
import com.ak.torch.json.JsonUtil;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.click.ClickListener;

import org.json.JSONObject;

final class ClickCallback implements ClickListener {

    private Activity activity;
    private ActionCallBack callback;
    private ClickAdHandler clickHandler;
    private int clickType;

    ClickCallback(ClickAdHandler handler, Activity activity, int clickType, ActionCallBack callback) {
        clickHandler = handler;
        this.activity = activity;
        this.clickType = clickType;
        this.callback = callback;
    }

    /**
     * Puts the click id into the ad's conversion link, e.g. "x?c=__CLICK_ID__" with clkid "42"
     * becomes "x?c=42". It then points the ad's click action at the final link and updates the
     * cache before handling the click.
     */
    @Override
    public void onClickResult(String finalLink, String clkid) {
        //替换转换链接里的 clkId
        JsonUtil.putSafely(
                clickHandler.torchAd.getJson(),
                "conversion_link",
                clickHandler.torchAd.getJson().optString("conversion_link").replace("__CLICK_ID__", clkid)
        );

        JSONObject params = new JSONObject();
        JsonUtil.putSafely(params, "path", finalLink);

        ClickAction action = new ClickAction();
        action.url = finalLink;
        action.extras = params;

        clickHandler.torchAd.getAdData().setListener(action);
        // Runs after the JSON and listener changes so that the cached ad carries them.
        ResponseCache.updateCache(clickHandler.torchAd);

        clickHandler.handleClick(activity, clickType, callback);
    }

    @Override
    public void onReportSuccess() {
        clickHandler.handleClick(activity, clickType, callback);
    }
}
