/*
 * Ad request for one ad space: it supplies the endpoint, a form body built by RequestBodyBuilder,
 * and parsing of the JSON reply. initialize sets the cache position that the builder sends as
 * ad_count, so it must run before getPayload. parse walks ret, data, the ad space id and list, and
 * wraps each non-empty item with its index and request details. Each missing level or unreadable
 * body maps to its own error code.
 */
package com.ak.torch.d.request;

import com.ak.torch.model.TorchAd;
import com.ak.torch.model.TorchExtInfo;
import com.ak.torch.callback.ParsedResult;
import com.ak.torch.core.cache3.PageCursor;
import com.ak.torch.core.request.BaseRequest;
import com.ak.torch.gdt.response.GdtAdResponse;
import com.ak.base.Result;
import com.ak.util.date.DateUtils;
import com.ak.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GdtAdRequest extends BaseRequest {

    public GdtAdRequest(PageCursor pageCursor, String posId) {
        super(pageCursor, posId);
    }

    @Override
    public String getUrl() {
        return "http://mi.gdt.qq.com/api/v3";
    }

    @Override
    public int getRequestType() {
        return 2;
    }

    @Override
    public byte[] getPayload() {
        // Encoding or JSON failures are printed and null is returned as the payload.
        byte[] payload = null;
        try {
            payload = new RequestBodyBuilder(this).build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public void initialize() {
        // Despite its name, this holds the ad type.
        int offset = config.getAdType();
        // For ad type 3, a cache position already in 1..10 is kept. Otherwise it comes from the
        // page state clamped to 1..10, e.g. state 15 gives 10, 4 gives 4, and 0 or less gives 1.
        // Other ad types always get 1.
        if (offset == 3 && !(config.getCachePosition() > 0 && config.getCachePosition() <= 10)) {
            int pageState = config.getState();
            if (pageState > 0) {
                if (pageState > 10) {
                    config.setCachePosition(10);
                } else {
                    config.setCachePosition(pageState);
                }
            } else {
                config.setCachePosition(1);
            }
        } else if (offset != 3) {
            config.setCachePosition(1);
        }
    }

    @Override
    public ParsedResult parse(byte[] rawData) {
        ParsedResult parsedResult = new ParsedResult();
        Result result = new Result();
        final List<TorchAd> ads = new ArrayList<>();
        // Decoded with the platform default charset.
        String response = new String(rawData);

        try {
            JSONObject jsonObject = new JSONObject(response);
            String ret = jsonObject.optString("ret");
            String msg = jsonObject.optString("msg");
            // Only ret "0" counts as success; a missing ret reads as an empty string and takes the
            // server-error branch.
            if (!ret.isEmpty() && ret.equals("0")) {
                Logger.info("广告数据开始解析");
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    // Ads are keyed under the ad space id inside data.
                    JSONObject nativeObject = dataObject.optJSONObject(config.getAdSpaceId());
                    if (nativeObject != null) {
                        JSONArray list = nativeObject.optJSONArray("list");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = list.optJSONObject(i);
                                // Null or empty items are skipped, but i still counts them, so
                                // each ad keeps its position in the server list.
                                if (item != null && item.keys().hasNext()) {
                                    try {
                                        // A single bad item is logged with 11020003 and skipped;
                                        // the remaining items are still parsed.
                                        ads.add(new GdtAdResponse(item, new TorchExtInfo(config.getAppId(), config.getPageToken(), config.getAdSpaceId(), posId, DateUtils.currentTimeOrZero(), i, config.getAdType())));
                                    } catch (JSONException e) {
                                        Logger.info("单条广告数据解析异常");
                                        logError(11020003, item.toString(), e);
                                    }
                                }
                            }
                            Logger.info("广告数据解析完毕:" + ads.size());
                            // If every item was skipped, the result is the empty-data code
                            // 11020007 rather than a parse error.
                            if (ads.isEmpty()) {
                                parsedResult.adRequest = emptyDataResponse(11020007);
                            } else {
                                parsedResult.adRequest = fillResponse(result, 0, "", ads);
                            }
                        } else {
                            // A missing list, ad space entry or data object all map to 11020005.
                            parsedResult.adRequest = parseErrorResponse(11020005);
                        }
                    } else {
                        parsedResult.adRequest = parseErrorResponse(11020005);
                    }
                } else {
                    parsedResult.adRequest = parseErrorResponse(11020005);
                }
            } else {
                // The message adds whichever of ret and msg are non-empty, e.g. ret "1" with empty
                // msg adds only " rpt:1".
                StringBuilder serverError = new StringBuilder();
                serverError.append("请求出错 ");
                if (!ret.isEmpty()) {
                    serverError.append(" rpt:" + ret);
                }
                if (!msg.isEmpty()) {
                    serverError.append(" msg:" + msg);
                }
                parsedResult.adRequest = errorResponse(11020006, serverError.toString());
            }
        } catch (JSONException e) {
            // A body that is not a JSON object gives 11020004.
            parsedResult.adRequest = parseErrorResponse(11020004);
        }
        return parsedResult;
    }
}
