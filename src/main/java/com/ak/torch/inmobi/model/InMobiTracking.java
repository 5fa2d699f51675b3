/*
 * Pulls the impression and click URL lists out of the ad's eventTracking object once, at
 * construction, and hands them out through the response getters.
 */
package com.ak.torch.inmobi.model;

import com.ak.torch.json.JsonUtil;
import com.ak.torch.core.cache.EmptyResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InMobi返回监播和点击
 */
public final class InMobiTracking extends EmptyResponse {
    private List showUrls;
    private List clickUrls;

    public InMobiTracking(JSONObject adJson) {
        super(adJson);
        JSONObject tracking = JsonUtil.getJsonObject(adJson, "eventTracking");
        // Impressions come from event key "18" and clicks from "8"; each key holds an object with
        // a urls array.
        showUrls = parseUrls(tracking, "18");
        clickUrls = parseUrls(tracking, "8");
    }

    @Override
    public final List getImpressionUrls() {
        return showUrls;
    }

    @Override
    public final List getClickUrls() {
        return clickUrls;
    }

    private  static List parseUrls(JSONObject tracking, String key) {
        List res = new ArrayList();
        JSONObject eventArr = JsonUtil.getJsonObject(tracking, key);
        JSONArray urlsArr = JsonUtil.getJsonArray(eventArr, "urls");
        // Each element is stored as its string form; an element that fails to read is skipped and
        // the rest are kept.
        for (int i = 0; i < urlsArr.length(); i++) {
            try {
                res.add(urlsArr.get(i).toString());
            } catch (JSONException e) {
            }
        }
        return res;
    }
}
