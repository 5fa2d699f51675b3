/*
 * Wraps one ad object from the network's JSON reply as an AdInfo. The constructor copies the
 * pubContent fields into a NativeAdData, builds a ClickAction from landingPage and sets adType
 * from isApp. Most interface methods return fixed values or do nothing; the rest read from the
 * material, the landing action and the TorchExtInfo context given at construction. The id, the URL
 * digest and the tracking parser are each computed on first use and then kept in fields, so later
 * calls return the same value.
 */
package com.ak.torch.inmobi.model;

import android.text.TextUtils;

import com.ak.ad.model.AdState;
import com.ak.ad.model.ClickAction;
import com.ak.torch.model.AdInfo;
import com.ak.torch.model.NativeAdData;
import com.ak.torch.model.TorchExtInfo;
import com.ak.torch.api.model.AdTrackingUrls;
import com.ak.torch.json.JsonUtil;
import com.ak.torch.core.cache2.CacheKeyUtil;
import com.ak.util.digest.Md5Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * InMobi返回的广告
 */
public final class InMobiAd implements AdInfo {
    /**
     * Raw ad object as received; kept so getParser can build the tracking lists from it later.
     */
    private JSONObject adJson;
    private NativeAdData material;
    private ClickAction landingInfo;
    /**
     * 1 when the ad JSON has isApp true, otherwise 2; returned by getType and mixed into the getId
     * key.
     */
    private int adType;
    private InMobiTracking trackingInfo;
    private TorchExtInfo adContext;
    /**
     * Empty until getId first builds it.
     */
    private String cachedId;
    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public void flush() {

    }

    @Override
    public ClickAction getListener() {
        return landingInfo;
    }

    @Override
    public void setListener(ClickAction landingInfo) {

    }

    @Override
    public long getTimestamp() {
        // Adds a fixed 2700000 to the context's creation time; e.g. a createTime of 1000000 gives
        // 3700000.
        return adContext.getCreateTime() + 2700000L;
    }

    @Override
    public int getType() {
        return adType;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isStale() {
        return false;
    }

    @Override
    public JSONObject getJsonField(boolean isCacheStorage) {
        return material.getJson(isCacheStorage);
    }



    @Override
    public String getId() {
        if (TextUtils.isEmpty(cachedId)){
            // The key source joins landing URL, creation time and index as strings; e.g. url "u",
            // time 1000, index 2 gives "u10002", built with type 3 and adType, then reused while
            // non-empty.
            cachedId =  CacheKeyUtil.buildKey(3,landingInfo.url+adContext.getCreateTime()+adContext.getIndex(),adType);
        }
        return cachedId;
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public String getDesc() {
        return landingInfo.url;
    }

    @Override
    public int getLimit() {
        // Returns the context's ad type, not the isApp-derived adType that getType returns.
        return adContext.getAdType();
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public String getStringField(String key) {
        // Echoes the key back unchanged, with no lookup in the ad JSON.
        return key;
    }

    @Override
    public void onResult(boolean result, int code, String msg) {

    }

    @Override
    public void setLevel(int level) {

    }

    @Override
    public void setTypeCode(int typeCode) {

    }

    @Override
    public void setCount(int count) {

    }

    @Override
    public void clear() {

    }

    @Override
    public AdState getState() {
        return null;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public String getUrl() {
        // Computed once: the title is preferred, the content image comes next, and the chosen text
        // is replaced by its MD5 hex, which later calls keep returning.
        if (TextUtils.isEmpty(clickUrl)) {
            if (!TextUtils.isEmpty(material.getTitle())) {
                clickUrl = material.getTitle();
            } else if (!TextUtils.isEmpty(material.getContentImg())) {
                clickUrl = material.getContentImg();
            }
            // 标题|图片地址的md5
            clickUrl = Md5Utils.md5Hex(clickUrl);
        }
        return clickUrl;
    }

    /**
     * Starts empty so that the first getUrl call computes the digest.
     */
    private String clickUrl = "";

    @Override
    public String getHost() {
        return null;
    }

    public InMobiAd(JSONObject adJson, TorchExtInfo adContext) throws JSONException {
        this.adJson = adJson;
        this.adContext = adContext;
        material = new NativeAdData();
        // getJSONObject throws JSONException when pubContent or screenshots is absent, so such ads
        // fail construction; the opt calls fall back instead, with -1 for a missing size.
        JSONObject pubContent = adJson.getJSONObject("pubContent");
        JSONObject screenshots = pubContent.getJSONObject("screenshots");
        JSONObject icon = JsonUtil.getJsonObject(pubContent, "icon");

        material.setContentImg(screenshots.optString("url"));
        material.setHeight(screenshots.optInt("height", -1));
        material.setWidth(screenshots.optInt("width", -1));
        material.setLogo(pubContent.optString("icon"));
        // Overwrites the logo set on the line above, so the logo ends as icon.url.
        material.setLogo(icon.optString("url"));
        material.setTitle(pubContent.optString("title"));
        material.setDesc(pubContent.optString("description"));
        // InMobi固定写3
        material.setPlid(3);
        // 固定写InMobi
        material.setExtText("InMobi");

        material.setIcon("");

        landingInfo = new ClickAction();
        // landingPage becomes both the click URL and the path entry of the extras.
        landingInfo.url = this.adJson.optString("landingPage");
        JSONObject landingParams = new JSONObject();
        JsonUtil.putSafely(landingParams, "path", landingInfo.url);
        landingInfo.extras = landingParams;

        // 广告类型。 1 标示应用，2 标示其他
        adType = this.adJson.optBoolean("isApp") ? 1 : 2;
        if (adType == 1) {
            material.setBtnText("");
        } else {
            material.setBtnText("");
        }
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public AdTrackingUrls getParser() {
        // Built on the first call from the raw JSON and reused after that.
        if (trackingInfo == null) {
            trackingInfo = new InMobiTracking(adJson);
        }
        return trackingInfo;
    }

    @Override
    public JSONObject getExtJson() {
        return null;
    }

}
