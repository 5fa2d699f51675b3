/*
 * Abstract base for an ad built from its JSON. Both constructors set the JSON and a TorchExtInfo
 * and then call the subclass's parseAdData to build the AdInfo that getAdData returns. The first
 * reads the extension info from the JSON's "torchext" object; the second writes a given
 * TorchExtInfo into that key first.
 */
package com.ak.torch.model;

import com.ak.torch.json.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TorchAd {
    private AdInfo adData;
    protected JSONObject json;
    protected TorchExtInfo torchInfo;

    public TorchAd(final JSONObject json) throws JSONException {
        this.torchInfo = new TorchExtInfo(JsonUtil.getJsonObject(json, "torchext"));
        this.json = json;
        // parseAdData runs inside the constructor before any subclass field initializer, so an
        // implementation must rely only on its argument.
        this.adData = this.parseAdData(this.json);
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public TorchAd resolveOwner() {
        return null;
    }

    public TorchAd(final TorchExtInfo torchInfo, final JSONObject json) throws JSONException {
        this.torchInfo = torchInfo;
        this.json = json;
        // Written before parsing so parseAdData sees the extension info; this changes the JSON
        // object the caller passed in.
        this.json.put("torchext", torchInfo.getJson());
        this.adData = this.parseAdData(this.json);
    }

    protected abstract AdInfo parseAdData(final JSONObject json) throws JSONException;

    public final AdInfo getAdData() {
        return this.adData;
    }

    public final JSONObject getJson() {
        return this.json;
    }

    public final TorchExtInfo getTorchInfo() {
        return this.torchInfo;
    }
}
