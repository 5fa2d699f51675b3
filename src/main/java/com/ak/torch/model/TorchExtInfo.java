/*
 * Carries the request metadata attached to an ad: app key, space ids, request id, creation time,
 * index, ad type and cache type. One constructor reads these from a "torchext" JSON object; the
 * other takes them as values and builds the matching JSON. getJson hands back that JSON for
 * embedding in the ad, as TorchAd does.
 */
package com.ak.torch.model;

import com.ak.torch.json.JsonUtil;

import org.json.JSONObject;

public final class TorchExtInfo {
    private String appKey;
    private String torchSpaceId;
    private String adSpaceId;
    private String reqId;
    private long createTime;
    private int adType;
    private int index;
    private int cacheType;
    private JSONObject json;

    public TorchExtInfo(final JSONObject json) {
        // With null input every field keeps its Java default (null strings, zero numbers) and json
        // stays null.
        if (json != null) {
            this.appKey = json.optString("appkey", "");
            this.torchSpaceId = json.optString("torchspaceid", "");
            this.adSpaceId = json.optString("adspaceid", "");
            this.reqId = json.optString("reqid", "");
            this.createTime = json.optLong("createtime", 0L);
            this.index = json.optInt("index", 0);
            // A missing "adtype" key defaults to 3, while every other missing number defaults to 0
            // and every missing string to "".
            this.adType = json.optInt("adtype", 3);
            this.cacheType = json.optInt("cacheType", 0);
            this.json = json;
        }
    }

    /**
     * index comes before adType in the parameter list, the reverse of the field order, so callers
     * must pass them in this order.
     */
    public TorchExtInfo(final String appKey, final String torchSpaceId, final String adSpaceId, final String reqId, final long createTime, final int index, final int adType) {
        this.appKey = appKey;
        this.torchSpaceId = torchSpaceId;
        this.adSpaceId = adSpaceId;
        this.reqId = reqId;
        this.createTime = createTime;
        this.adType = adType;
        this.index = index;
        this.cacheType = 0;
        this.json = new JSONObject();
        JsonUtil.putSafely(this.json, "appkey", this.appKey);
        JsonUtil.putSafely(this.json, "torchspaceid", this.torchSpaceId);
        JsonUtil.putSafely(this.json, "adspaceid", this.adSpaceId);
        JsonUtil.putSafely(this.json, "reqid", this.reqId);
        JsonUtil.putSafely(this.json, "createtime", this.createTime);
        JsonUtil.putSafely(this.json, "index", this.index);
        JsonUtil.putSafely(this.json, "adtype", this.adType);
        JsonUtil.putSafely(this.json, "cacheType", this.cacheType);
    }

    public final String getAppKey() {
        return this.appKey;
    }

    public final String getTorchSpaceId() {
        return this.torchSpaceId;
    }

    public final String getReqId() {
        return this.reqId;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getAdSpaceId() {
        return this.adSpaceId;
    }

    public final int getAdType() {
        return this.adType;
    }

    public final int getCacheType() {
        return this.cacheType;
    }

    /**
     * Changes only the field; the stored JSON keeps its earlier "cacheType", so getJson does not
     * reflect this call.
     */
    public final void markCached() {
        this.cacheType = 1;
    }

    public final JSONObject getJson() {
        // With no stored JSON each call returns a new empty object, so changes made to the
        // returned object are lost.
        return this.json == null ? new JSONObject() : this.json;
    }
}
