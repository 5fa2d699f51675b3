/*
 * Declares the read and update operations on one ad's data: identity, size, priority, type, URLs,
 * readiness and staleness checks, click listener, state, tracking URLs, raw JSON and result
 * reporting. It is what TorchAd.parseAdData produces and TorchAd.getAdData returns.
 */
package com.ak.torch.model;

import com.ak.ad.model.ClickAction;
import com.ak.ad.model.AdState;
import com.ak.torch.api.model.AdTrackingUrls;

import org.json.JSONObject;

public interface AdInfo {
    int getRetryCount();

    String getId();

    String getTag();

    String getHost();

    long getTimestamp();

    int getWidth();

    String getDesc();

    int getPriority();

    int getLimit();

    int getType();

    String getUrl();

    boolean isReady();

    ClickAction getListener();

    void setListener(ClickAction listener);

    boolean isActive();

    void flush();

    void setLevel(int level);

    void clear();

    AdState getState();

    boolean isStale();

    JSONObject getExtJson();

    String getSource();

    void reset();

    String getStringField(String key);

    void setTypeCode(int type);

    AdTrackingUrls getParser();

    /**
     * Receives the outcome of an operation on this ad as a success flag with a code and message.
     */
    void onResult(boolean success, int code, String message);

    /**
     * The flag picks between the original JSON and a derived one, matching the convention in
     * NativeAdData.getJson.
     */
    JSONObject getJsonField(boolean original);

    void setCount(int count);

    boolean isValid();
}
