package com.ak.torch.cache;

import com.ak.torch.model.AdInfo;
import com.ak.torch.model.TorchAd;
import com.ak.torch.model.TorchExtInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自有平台的广告，数据见 AdRecord。
 */
public final class ApiAdResponse extends TorchAd {
    /**
     * From a stored ad JSON that already holds "torchext".
     */
    public ApiAdResponse(JSONObject json) throws JSONException {
        super(json);
    }

    public ApiAdResponse(JSONObject json, TorchExtInfo torchInfo) throws JSONException {
        // Same as the other constructor, except the request info comes from torchInfo, not from
        // the JSON.
        super(torchInfo, json);
    }

    @Override
    protected AdInfo parseAdData(JSONObject json) {
        // Each parsed record shares this ad's torchInfo for its key and expiry.
        return new AdRecord(json, torchInfo);
    }

    /**
     * Own ads are the ones DiskCacheManager keeps once their app is downloaded.
     */
    @Override
    public TorchAd resolveOwner() {
        // Returns itself: an own-platform ad is its own owner.
        return this;
    }
}
