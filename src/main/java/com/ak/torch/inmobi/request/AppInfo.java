/*
 * Builds the app object and imp array of an InMobi request from a placement id and ad count, both
 * fixed at construction.
 */
package com.ak.torch.inmobi.request;

import com.ak.util.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InMobi请求中的应用和广告位：app 为 {"id": 广告位ID, "bundle": 包名}，
 * imp 为 [{"ads": 广告数, "trackertype": "url_ping"}]
 */
final class AppInfo {
    private final String placementId;
    private final int adCount;

    AppInfo(String placementId, int adCount) {
        this.placementId = placementId;
        this.adCount = adCount;
    }

    JSONObject getAppJson() throws JSONException {
        JSONObject app = new JSONObject();
        app.put("id", placementId);
        // The package name is read from AppContext on every call.
        app.put("bundle", AppContext.getPackageName());
        return app;
    }

    JSONArray getExtJson() throws JSONException {
        JSONObject imp = new JSONObject();
        imp.put("ads", adCount);
        imp.put("trackertype", "url_ping");
        // Always a one-element array; for example, adCount 2 yields
        // [{"ads":2,"trackertype":"url_ping"}].
        return new JSONArray().put(imp);
    }
}
