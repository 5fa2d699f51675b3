package com.ak.torch.core.loader;

import java.util.List;

import org.json.JSONObject;

/**
 * 广告请求的回调类
 */
public interface LoadResultCallback {

    /**
     * 返回请求实体广告
     *
     * @param nativeAds 请求的广告
     */
    boolean filterAds(final List nativeAds);

    /**
     * 返回请求原始数据
     *
     * @param response 请求的原始数据
     */
    void onResponse(final JSONObject response);
}
