package com.ak.torch.d.click;

import android.app.Activity;

import com.ak.ad.model.AdListener;
import com.ak.torch.json.JsonUtil;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.event.click.ClickResultListener;

import org.json.JSONObject;

final class ClickCallback implements ClickResultListener {

    private Activity activity;
    private ActionCallBack callback;
    private ClickAdHandler clickHandler;
    private int position;

    ClickCallback(ClickAdHandler handler, Activity activity, int position, ActionCallBack callback) {
        clickHandler = handler;
        this.activity = activity;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public void onLinkResolved(String finalLink, String clkid) {
        //替换转换链接里的 clkId
        JsonUtil.putSafely(
                clickHandler.ad.getJson(),
                "conversion_link",
                clickHandler.ad.getJson().optString("conversion_link").replace("__CLICK_ID__", clkid)
        );

        JSONObject params = new JSONObject();
        JsonUtil.putSafely(params, "path", finalLink);

        AdListener action = new AdListener();
        action.url = finalLink;
        action.extras = params;

        clickHandler.ad.getAdData().setListener(action);
        ResponseCache.updateCache(clickHandler.ad);

        clickHandler.openAd(activity, position, callback);
    }

    @Override
    public void onFallback() {
        clickHandler.openAd(activity, position, callback);
    }
}
