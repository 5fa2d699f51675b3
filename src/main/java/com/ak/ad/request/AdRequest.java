/*
 * Wraps the loader's request JSON for one ad space. It reads and writes the adspaceid and adnum
 * keys directly on that object, so changes show up in the same JSON later put into the request.
 */
package com.ak.ad.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载器收到的广告请求：一个广告位的JSON，如 {"adspaceid": "1001", "adnum": 2}。
 * adspaceid 为广告位ID，adnum 为请求的广告数（缺省为0，由请求类补为有效值）。
 * 该JSON原样放入自有平台请求的 spaces 数组。
 */
public final class AdRequest implements AdSpace {
    private final JSONObject json;

    public AdRequest(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    public String getAdSpaceId() {
        // A missing adspaceid gives an empty string.
        return json.optString("adspaceid", "");
    }

    public AdRequest setAdSpaceId(String adSpaceId) {
        try {
            json.put("adspaceid", adSpaceId);
        } catch (JSONException e) {
            // key is never null
        }
        return this;
    }

    public int getAdNum() {
        // A missing adnum, or one that cannot be read as a number, gives 0.
        return json.optInt("adnum", 0);
    }

    public void setAdNum(int adNum) {
        try {
            json.put("adnum", adNum);
        } catch (JSONException e) {
            // key is never null
        }
    }
}
