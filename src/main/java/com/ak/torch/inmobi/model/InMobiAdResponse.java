/*
 * Holds one InMobi ad as a TorchAd; parseAdData turns ad JSON into an InMobiAd with the inherited
 * torchInfo, passing on any JSONException.
 */
package com.ak.torch.inmobi.model;

import com.ak.torch.model.AdInfo;
import com.ak.torch.model.TorchAd;
import com.ak.torch.model.TorchExtInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * InMobi返回的一条广告，数据见 InMobiAd
 */
public final class InMobiAdResponse extends TorchAd {
    /**
     * From a stored ad JSON that already holds "torchext".
     */
    public InMobiAdResponse(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * The extension info arrives separately; super takes it before json.
     */
    public InMobiAdResponse(JSONObject json, TorchExtInfo torchInfo) throws JSONException {
        super(torchInfo, json);
    }

    @Override
    protected AdInfo parseAdData(JSONObject json) throws JSONException {
        return new InMobiAd(json, torchInfo);
    }
}
