/*
 * Holds one GDT ad as a TorchAd; parseAdData turns ad JSON into a NativeAd2 built with the
 * inherited torchInfo.
 */
package com.ak.torch.gdt.response;

import com.ak.torch.model.AdInfo;
import com.ak.torch.model.TorchAd;
import com.ak.torch.model.TorchExtInfo;
import com.ak.torch.nativead.NativeAd2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广点通返回的一条广告，数据见 NativeAd2。
 */
public final class GdtAdResponse extends TorchAd {
    /**
     * From a stored ad JSON that already holds "torchext".
     */
    public GdtAdResponse(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * For a new response whose extension info arrives separately; super takes torchInfo first,
     * then json.
     */
    public GdtAdResponse(JSONObject json, TorchExtInfo torchInfo) throws JSONException {
        super(torchInfo, json);
    }

    @Override
    protected AdInfo parseAdData(JSONObject json) {
        return new NativeAd2(json, torchInfo);
    }
}
