/*
 * Drives one ad request. initialize clamps the requested ad count, getPayload serializes app and
 * device data to UTF-8 JSON, buildRequest adds a JSON content type and user agent for the fixed
 * endpoint, and parse turns the reply into a ParsedResult. Each failure path sets a FAILURE status
 * with its own code, while success carries the list of built ads as data.
 */
package com.ak.torch.inmobi.request;

import android.content.res.Configuration;

import com.ak.device.ConfigUtil;
import com.ak.device.DeviceInfo;
import com.ak.device.ScreenUtil;
import com.ak.http.HttpRequest;
import com.ak.torch.callback.ParsedResult;
import com.ak.torch.model.TorchExtInfo;
import com.ak.torch.core.cache3.PageCursor;
import com.ak.torch.core.report.ErrorReport;
import com.ak.torch.core.request.BaseRequest;
import com.ak.torch.inmobi.model.InMobiAdResponse;
import com.ak.base.Result;
import com.ak.base.ResultStatus;
import com.ak.util.digest.Md5Utils;
import com.ak.util.digest.Sha1Utils;
import com.ak.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InMobi请求类
 */
public final class InMobiRequest extends BaseRequest {
    /**
     * 构造方法
     *
     * @param pageCursor 去重缓存
     */
    public InMobiRequest(PageCursor pageCursor, String posId) {
        super(pageCursor, posId);
    }

    @Override
    public final String getUrl() {
        return "https://c2s.w.inmobi.cn/showad/v3.1";
    }

    @Override
    public final int getRequestType() {
        return 1;
    }

    @Override
    public final HttpRequest buildRequest() {
        return super.buildRequest().setContentType("application/json").setUserAgent(DeviceInfo.getUserAgent());
    }

    @Override
    public final byte[] getPayload() {
        byte[] requestBytes;
        try {
            JSONObject requestJson = new JSONObject();
            // APP对象
            AppInfo appInfo = new AppInfo(config.getAdSpaceId(), config.getCachePosition());
            requestJson.put("app",appInfo.getAppJson());
            requestJson.put("",appInfo.getExtJson());
            // 设备信息和地址
            JSONObject device = new JSONObject();
            // The Android ID is lowercased before hashing, so both digests stay the same whatever
            // letter case DeviceInfo returns.
            device.put("", Sha1Utils.sha1Hex(DeviceInfo.getAndroidId().toLowerCase()));// 用安卓ID表示ID
            device.put("",Md5Utils.md5Hex(DeviceInfo.getAndroidId().toLowerCase()));// 用安卓ID表示ID
            device.put("", DeviceInfo.getUserAgent());// User Agent
            device.put("md5_imei", Md5Utils.md5Hex(DeviceInfo.getImei()));// IMEI特征(原始IMEI)的16进制md5值,用于hash校验
            device.put("sha1_imei", Sha1Utils.sha1Hex(DeviceInfo.getImei()));
            // Remaps the local network code: 1 becomes 2, 2 to 4 shift up by two to 4 to 6, and
            // anything else becomes 3; e.g. 3 becomes 5.
            int networkType = ConfigUtil.getNetworkType();
            switch (networkType) {
                case 1:
                    networkType = 2;
                    break;
                case 2:
                case 3:
                case 4:
                    networkType += 2;
                    break;
                default:
                    networkType = 3;
                    break;
            }
            device.put("connectiontype", networkType);
            JSONObject geoJson = new JSONObject();
            geoJson.put("country", "");
            device.put("", geoJson);
            JSONObject extJson = new JSONObject();
            extJson.put("locale", DeviceInfo.getLocale());
            // Portrait is sent as 1 and every other orientation as 3.
            extJson.put("orientation", ScreenUtil.getOrientation() == Configuration.ORIENTATION_PORTRAIT ? 1 : 3);
            device.put("", extJson);
            requestJson.put("device", device);
            JSONObject requestExt = new JSONObject();
            requestExt.put("responseformat", "json");
            requestJson.put("",requestExt);
            // Any exception thrown while building yields an empty payload instead of propagating.
            requestBytes = requestJson.toString().getBytes("UTF-8");
        } catch (Exception e) {
            requestBytes = new byte[0];
        }
        return requestBytes;
    }

    @Override
    public final void initialize() {
        // 校验新增参数
        int count = config.getCachePosition();
        // Only a count outside 1 to 10 is replaced: config.getState() is clamped into 1..10 and
        // used instead; e.g. count 0 with state 15 gives 10, with state 4 gives 4, and with state
        // -2 gives 1.
        if (count <= 0 || count > 10) {
            int cacheSize = config.getState();
            if (cacheSize <= 0) {
                config.setCachePosition(1);
            } else {
                if (cacheSize > 10) {
                    config.setCachePosition(10);
                } else {
                    config.setCachePosition(cacheSize);
                }
            }
        }
    }

    @Override
    public final ParsedResult parse(byte[] responseData) {
        ParsedResult res = new ParsedResult();
        Result adRequest = new Result();
        List adInfoList = new ArrayList<>();
        // Decoded with the platform default charset, while getPayload encodes UTF-8.
        String adResp = new String(responseData);
        try {
            JSONObject responseJson = new JSONObject(adResp);
            // 先看有没有errorMessage字段
            if (responseJson.has("errorMessage")) {
                // An errorMessage key takes precedence over any ads also present and maps to code
                // 11030001 with the server's message.
                String errorMessage = responseJson.optString("errorMessage");
                adRequest.status = ResultStatus.FAILURE;
                adRequest.code = 11030001;
                adRequest.message = errorMessage;
                res.adRequest = adRequest;
            } else {
                JSONArray ads = responseJson.optJSONArray("");
                // optJSONArray gives null when the field is missing or not an array; both cases
                // end as code 11030002.
                if (ads == null) {
                    adRequest.status = ResultStatus.FAILURE;
                    adRequest.code = 11030002;
                    adRequest.message = "";
                    res.adRequest = adRequest;
                } else {
                    for (int i = 0; i < ads.length(); i++) {
                        // getJSONObject throws when an element is not an object; that reaches the
                        // outer catch, drops ads already built and ends as 11030006.
                        JSONObject adJson = ads.getJSONObject(i);
                        // Empty objects are skipped, but i still counts them, so the TorchExtInfo
                        // index is the position in the array.
                        if (adJson == null || !adJson.keys().hasNext()) {
                            continue;
                        }
                        try {
                            InMobiAdResponse ad = new InMobiAdResponse(adJson,
                                    new TorchExtInfo(config.getAppId(), config.getPageToken(), config.getAdSpaceId(), posId, System.currentTimeMillis(), i,
                                            config.getAdType()));
                            adInfoList.add(ad);
                        } catch (JSONException e) {
                            // A single bad ad is logged and reported with its JSON as 11030005,
                            // and the loop moves on to the next.
                            Logger.info( "");
                            new ErrorReport(11030005, adJson.toString()).setCause(e).send();
                        }
                    }
                    Logger.info( "" + adInfoList.size());
                    // When every ad was skipped or failed, the result is 11030004; otherwise
                    // SUCCESS with the list as data.
                    if (adInfoList.isEmpty()) {
                        adRequest.status = ResultStatus.FAILURE;
                        adRequest.code = 11030004;
                        adRequest.message = "\u5e7f\u544a\u6570\u636e\u4e3a\u7a7a";
                        res.adRequest = adRequest;
                    } else {
                        adRequest.status = ResultStatus.SUCCESS;
                        adRequest.data = adInfoList;
                        res.adRequest = adRequest;
                    }
                }
            }
        } catch (JSONException e) {
            // A body that is not valid JSON also ends here.
            adRequest.status = ResultStatus.FAILURE;
            adRequest.code = 11030006;
            adRequest.message = "";
            res.adRequest = adRequest;
        }
        return res;
    }
}
