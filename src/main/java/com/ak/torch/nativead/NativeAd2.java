/*
 * Adapts one native ad JSON object to the AdInfo interface. The constructor copies display fields
 * into a NativeAdData, and the rest is derived on demand and kept in fields. Tracking URLs come
 * from a lazily built AdLinks, and the click action, id and url hash are computed on first call.
 * setCount, setTypeCode and clear send a LinkTracker request instead of storing anything, while
 * reset, flush and setLevel do nothing. Because getDesc returns getId, the download manager's
 * desc-keyed and id-keyed entries use the same value for these ads.
 */
package com.ak.torch.nativead;

import android.text.TextUtils;

import com.ak.ad.model.AdState;
import com.ak.ad.model.ClickAction;
import com.ak.torch.model.AdInfo;
import com.ak.torch.api.model.AdTrackingUrls;
import com.ak.torch.model.NativeAdData;
import com.ak.torch.model.TorchExtInfo;
import com.ak.torch.json.JsonUtil;
import com.ak.torch.core.cache2.CacheKeyUtil;
import com.ak.torch.tracking.link.LinkTracker;
import com.ak.util.digest.Md5Utils;

import org.json.JSONObject;

public final class NativeAd2 implements AdInfo {

    @Override
    public String getStringField(String key) { return key; }

    @Override
    public void onResult(boolean state, int reason, String description) {
    }

    public NativeAd2(JSONObject json, TorchExtInfo torchExtInfo) {
        this.json = json;
        extInfo = torchExtInfo;
        content = new NativeAdData();
        String title = json.optString("title");
        content.setTitle(title);

        String imgUrl = json.optString("img_url");
        content.setContentImg(imgUrl);

        String desc = json.optString("description");
        content.setDesc(desc);

        String logo = json.optString("img2_url");
        content.setLogo(logo);

        content.setPlid(2);
        content.setExtText("");
        content.setIcon("");

        String interact_type = json.optString("interact_type");
        setInteractType(interact_type);
    }

    // "0" and "1" are the known interaction types; anything else stays -1
    private void setInteractType(String interActType) {
        // Both known types set empty button text. The result is what getType() returns, and
        // DownloadBridge acts only on type 1.
        interactType = -1;
        if (!TextUtils.isEmpty(interActType)) {
            if (interActType.equals("0")) {
                interactType = 0;
                content.setBtnText("");
            } else if (interActType.equals("1")) {
                interactType = 1;
                content.setBtnText("");
            }
        }
    }

    @Override
    public void setListener(ClickAction listener) { this.listener = listener; }

    @Override
    public int getType() { return interactType; }

    @Override
    public ClickAction getListener() {
        // Built once from the first click URL, which AdLinks always supplies from click_link;
        // extras repeat that url under "path". A listener given through setListener is returned as
        // is.
        if (listener == null) {
            AdTrackingUrls parser = getParser();
            listener = new ClickAction();
            listener.url = (String) parser.getClickUrls().get(0);
            JSONObject tempJson = new JSONObject();
            JsonUtil.putSafely(tempJson, "path", listener.url);
            listener.extras = tempJson;
        }
        return listener;
    }

    @Override
    public AdState getState() { return null; }

    @Override
    public String getId() { if (TextUtils.isEmpty(signature)) {
            AdTrackingUrls parser = getParser();
            signature = CacheKeyUtil.buildKey(2, (String) parser.getClickUrls().get(0) + extInfo.getCreateTime() + extInfo.getIndex(), interactType);
        }
        return signature; }

    @Override
    public String getTag() { return null; }

    @Override
    public int getPriority() { return 2; }

    @Override
    public int getRetryCount() { return 0; }

    @Override
    public String getHost() { return null; }

    @Override
    public String getUrl() {
        // MD5 hex of the title, or of the content image when the title is empty. When both are
        // empty, the initial empty value is hashed.
        if (TextUtils.isEmpty(cachedUrl)) {
            if (!TextUtils.isEmpty(content.getTitle())) {
                cachedUrl = content.getTitle();
            } else if (!TextUtils.isEmpty(content.getContentImg())) {
                cachedUrl = content.getContentImg();
            }
            cachedUrl = Md5Utils.md5Hex(cachedUrl);
        }
        return cachedUrl;
    }

    @Override
    public String getDesc() { return getId(); }

    @Override
    public int getLimit() { return extInfo.getAdType(); }

    /**
     * Creation time plus 1,800,000 ms, which is 30 minutes; for example, 1,000 gives 1,801,000.
     */
    @Override
    public long getTimestamp() { return extInfo.getCreateTime() + 1800000L; }

    @Override
    public int getWidth() { return 0; }

    @Override
    public boolean isActive() { return false; }

    @Override
    public boolean isReady() { return false; }

    /**
     * The count is ignored; a LinkTracker request is sent over the ad's links.
     */
    @Override
    public void setCount(int count) { new LinkTracker(43, getParser()).send(); }

    @Override
    public void setLevel(int level) {}

    /**
     * The type is ignored; a LinkTracker request is sent over the ad's links.
     */
    @Override
    public void setTypeCode(int type) { new LinkTracker(42, getParser()).send(); }

    @Override
    public boolean isValid() { return true; }

    @Override
    public boolean isStale() { return false; }

    @Override
    public AdTrackingUrls getParser() {
        // Built once from the original JSON and shared by getListener, getId and every tracker
        // call.
        if (links == null) {
            links = new AdLinks(json);
        }
        return links;
    }

    @Override
    public JSONObject getExtJson() {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public void clear() {
        // Sends a LinkTracker request and changes no state.
        new LinkTracker(51, getParser()).send();
    }

    @Override
    public void flush() {

    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public JSONObject getJsonField(boolean original) {
        // Delegates to NativeAdData, passing the flag straight through.
        return content.getJson(original);
    }

    private JSONObject json;

    private ClickAction listener;

    private TorchExtInfo extInfo;

    private NativeAdData content;

    private AdLinks links;

    private String cachedUrl = "";

    private String signature;

    private int interactType;

}
