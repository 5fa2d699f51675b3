/*
 * Builds and decodes the encrypted ad request for one ad space. getPayload gathers device, app,
 * page and ad-space settings into a JSON body, and buildRequest adds a cookie and encrypts the
 * request with a per-instance AES key. parse decrypts the reply with the same cached key and turns
 * the "ads" array into ApiAdResponse entries inside a ParsedResult, with error results for each
 * failure. The response must be parsed by the same instance that built the request, since the key
 * is created lazily and kept only in this object.
 */
package com.ak.torch.ad.request;

import android.text.TextUtils;

import com.ak.ad.request.AdRequestArray;
import com.ak.ad.request.AdSpace;
import com.ak.app.PackageUtil;
import com.ak.crypto.AesKeyFactory;
import com.ak.crypto.RequestEncryptor;
import com.ak.device.ConfigUtil;
import com.ak.device.DeviceInfo;
import com.ak.device.ScreenUtil;
import com.ak.device.TelephonyUtil;
import com.ak.device.WifiUtil;
import com.ak.http.HttpRequest;
import com.ak.location.LocationService;
import com.ak.torch.cache.ApiAdResponse;
import com.ak.torch.callback.ParsedResult;
import com.ak.torch.config.SdkConfig;
import com.ak.torch.model.TorchExtInfo;
import com.ak.torch.common.base.Config;
import com.ak.torch.core.cache3.PageCursor;
import com.ak.torch.core.report.ErrorReport;
import com.ak.torch.core.request.BaseRequest;
import com.ak.util.AppContext;
import com.ak.base.Result;
import com.ak.util.check.ParamChecker;
import com.ak.util.date.DateUtils;
import com.ak.util.digest.Md5Utils;
import com.ak.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdRequest extends BaseRequest {

    /**
     * Created on first use by buildRequest or parse and reused by both, so request and response
     * share one key.
     */
    private byte[] aesKey;
    /**
     * Cached hashed device id; an empty value means it is not computed yet or the last attempt
     * failed.
     */
    private String deviceId = "";

    public AdRequest(final PageCursor pageCursor, final String adSpaceId) {
        super(pageCursor, adSpaceId);
    }

    @Override
    public final String getUrl() {
        return "http://show.adserver.example/adsdk?pver=4";
    }

    @Override
    public final int getRequestType() {
        return 1;
    }

    @Override
    public final void initialize() {
        // Sets the cache position only when it is not yet positive: it takes the state value, or 1
        // if that is not positive. For example, state 0 gives 1, state 3 gives 3, and an existing
        // position of 2 is kept.
        if (config.getCachePosition() <= 0) {
            final int adCacheSize = config.getState();
            if (adCacheSize <= 0) {
                config.setCachePosition(1);
            } else {
                config.setCachePosition(adCacheSize);
            }
        }
    }

    @Override
    public final byte[] getPayload() {
        try {
            final JSONObject json = new JSONObject();
            json.put("pver", 4);
            json.put("sdkv", SdkConfig.getSdkVersion());
            json.put("sdkcorev", "3043");
            json.put("channelid", 5);
            json.put("os", 1);                                  //操作系统类型
            json.put("osv", DeviceInfo.getSystemVersion());     //系统版本号
            json.put("osvint", DeviceInfo.getSdkInt());         //系统细分版本号
            json.put("imei", DeviceInfo.getImei());             //设备IMEI
            json.put("imsi", TelephonyUtil.getImsi());          //设备IMSI
            json.put("androidid", DeviceInfo.getAndroidId());
            json.put("mac", WifiUtil.getMac());                 //设备Mac
            json.put("model", DeviceInfo.getModel());           //手机型号
            json.put("sw", ScreenUtil.getScreenWidth());              //屏幕宽
            json.put("sh", ScreenUtil.getScreenHeight());             //屏幕高
            json.put("dip", ScreenUtil.getDensity());
            json.put("brand", String.valueOf(DeviceInfo.getBrand()));
            json.put("serialid", String.valueOf(DeviceInfo.getSerialNumber()));
            json.put("m2id", DeviceInfo.getDeviceHash());
            json.put("fp", SdkConfig.getFingerPrint());
            // If a location string is not a number, parseDouble throws and the whole payload falls
            // back to an empty array.
            json.put("lon", Double.parseDouble(LocationService.getInstance().getLongitude()));   //经度
            json.put("lat", Double.parseDouble(LocationService.getInstance().getLatitude()));   //纬度
            json.put("carrier", TelephonyUtil.getOperator());    //运营商编码
            json.put("so", ScreenUtil.getOrientationLock());    //横竖屏是否锁定
            json.put("net", ConfigUtil.getNetworkType());       //网络接入方式
            json.put("time", String.valueOf(DateUtils.currentTimeOrZero()));    //客户端请求时间
            json.put("bssid", WifiUtil.getBssid());							//WIFI路由器 bssid
            json.put("appv", PackageUtil.getVersionName(AppContext.getPackageName()));         // 版本名称
            json.put("appvint", PackageUtil.getVersionCode(AppContext.getPackageName()));      // 版本号
            json.put("appname", PackageUtil.getAppName(AppContext.getPackageName()));          // 显示的名称
            json.put("apppkg", AppContext.getPackageName());                                   // 应用程序包名
            if (!TextUtils.isEmpty(SdkConfig.appChannel)) {
                json.put("appchannel", SdkConfig.appChannel);
            }
            json.put("istest", Config.ADTEST ? 1 : 0); // 是否测试请求 0：否 1：是
            json.put("adtype", config.getAdType());
            // User Tag
            json.put("utag", joinValidTags("_", config.getPageTags()));
            // extra json
            json.put("extra", buildExtraJson(config.getPageParams()));
            final AdSpace currentAdReq = config.getAdCache();
            json.put("spaces", AdRequestArray.toJsonArray(new AdSpace[]{currentAdReq}));
            json.put("uid", getDeviceId());
            // The request-level cache type is sent as reqtype, separate from the ad space array
            // built just above.
            json.put("reqtype", config.getCacheType());

            if (null != config.getPageKeys()) {
                json.put("recom_tagid", TextUtils.join("_", config.getPageKeys()));
            }

            if (!TextUtils.isEmpty(config.getRecomAppName())) {
                json.put("recom_appname", config.getRecomAppName());
                // The package is only sent together with a non-empty recommended app name.
                if (!TextUtils.isEmpty(config.getRecomAppPackage())) {
                    json.put("recom_apppkg", config.getRecomAppPackage());
                }
            }

            final int reqt = config.getLoadLimit();
            // Integer.MIN_VALUE marks an unset load limit, and the reqtimes key is then omitted.
            if (reqt != Integer.MIN_VALUE) {
                json.put("reqtimes", reqt);
            }
            return json.toString().getBytes("UTF-8");
        } catch (final Exception e) {
            // Any failure while building, including the UTF-8 conversion, yields an empty body
            // instead of an exception.
            return new byte[0];
        }
    }

    /**
     * 框架支持用户自定义兴趣标签
     */
    private static String joinValidTags(final CharSequence split, final HashSet<String> userTags) {
        String ret = "";
        String tag;
        final StringBuilder sb = new StringBuilder();
        // Null or more than 20 tags give an empty string; a set that is too large is dropped as a
        // whole, not cut down.
        if (userTags == null) {
            return ret;
        } else if (userTags.size() > 20) {
            Logger.debug("utag数量超过限制！");
            return ret;
        }
        for (final String userTag : userTags) {
            // 校验单个tag
            tag = ParamChecker.check(userTag);
            // Tags that the checker turns into an empty string are skipped.
            if (!tag.isEmpty()) {
                sb.append(split).append(tag);
                Logger.debug("extra \"" + userTag + "\" 校验通过");
            }
        }
        // Each tag is prefixed with the separator, and the first character is cut off, which works
        // for the one-character "_" used here. For example, {"a","b"} gives "_a_b" and then "a_b".
        // The order follows the HashSet and is not fixed.
        if (sb.length() > 1) ret = sb.substring(1, sb.length());
        return ret;
    }

    /**
     * Build extra json object
     */
    private static JSONObject buildExtraJson(final HashMap<String, String> params) throws JSONException {
        final JSONObject extraJson = new JSONObject();
        // A null map gives an empty object, and more than 20 entries also leave it empty.
        if (params == null) return extraJson;
        if (params.size() > 20) {
            Logger.debug("extra数量超过限制！");
        } else {
            String key;
            String value;
            for (final Map.Entry<String, String> entry : params.entrySet()) {
                // 校验key 和 value
                key = ParamChecker.check(entry.getKey());
                value = ParamChecker.check(entry.getValue());
                // An entry is kept only if both key and value are still non-empty after checking.
                if (!key.isEmpty() && !value.isEmpty()) {
                    extraJson.put(key, value);
                    Logger.debug("extra \"" + key + ":" + value + "\" 校验通过");
                }
            }
        }
        return extraJson;
    }

    private String getDeviceId() {
        // Computed once as the MD5 hex of IMEI, package name and context hash code. If that
        // throws, the id stays empty and is tried again on the next call.
        if (TextUtils.isEmpty(deviceId)) {
            try {
                deviceId = Md5Utils.md5Hex(DeviceInfo.getImei() +
                        AppContext.getContext().getApplicationInfo().packageName +
                        AppContext.getContext().hashCode());
            } catch (final Exception e) {
                //  unused
            }
        }
        return deviceId;
    }

    @Override
    public final HttpRequest buildRequest() {
        final HttpRequest request = super.buildRequest();
        // The cookie is set before encryption so it is part of the request that gets encrypted.
        request.setCookie("m2id=" + DeviceInfo.getDeviceHash());
        try {
            // On any failure an error report 11000002 is sent and null is returned, so callers
            // must handle a null request.
            return RequestEncryptor.encrypt(request, getAesKey());
        } catch (final Throwable e) {
            new ErrorReport(11000002, "请求加密失败").setCause(e).send();
        }
        return null;
    }

    private byte[] getAesKey() {
        if (this.aesKey == null) {
            this.aesKey = AesKeyFactory.createKey();
        }
        return this.aesKey;
    }

    @Override
    public final ParsedResult parse(byte[] bytes) {
        ParsedResult result = new ParsedResult();
        try {
            byte[] key = getAesKey();
            //noinspection ConstantConditions
            if (null == key || key.length <= 0 || null == bytes) {
                bytes = new byte[0];
            } else {
                // CBC without padding needs a body whose length is a multiple of 16 bytes;
                // otherwise doFinal throws and a decryption error result is returned.
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
                IvParameterSpec iv = new IvParameterSpec("7876348472611109".getBytes());
                cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
                bytes = cipher.doFinal(bytes);
            }
        } catch (final Throwable e) {
            //出现异常，解密异常
            result.adRequest = decryptErrorResponse(e);
            return result;
        }
        if (bytes == null) {
            //返回为空
            result.adRequest = decryptErrorResponse(new NullPointerException("empty result"));
        } else {
            Result result_request = new Result();
            List<ApiAdResponse> parsedAds = new ArrayList<>();
            // 解析
            String respAdsData = new String(bytes).trim();
            // 解析为json
            try {
                final JSONObject respAdsJson = new JSONObject(respAdsData);
                // The raw JSON is kept on the result even when errno reports an error.
                result.json = respAdsJson;
                final String errno = respAdsJson.optString("errno");
                // Any errno other than "0", including a missing one read as "", gives error
                // 11000001 with the errno in the message.
                if ("0".equals(errno)) {
                    final JSONArray array = respAdsJson.getJSONArray("ads");
                    if (array == null) {
                        result.adRequest = parseErrorResponse(11000008);
                    } else {
                        JSONObject respAdJson;
                        for (int i = 0 ; i < array.length() ; i++) {
                            respAdJson = array.optJSONObject(i);
                            // Null or empty entries are skipped. Each ad gets the current time and
                            // its array index i, so indexes can have gaps where entries were
                            // skipped.
                            if (respAdJson != null && respAdJson.keys().hasNext()) {
                                try {
                                    parsedAds.add(new ApiAdResponse(respAdJson, new TorchExtInfo(config.getAppId(),
                                            config.getPageToken(), config.getAdSpaceId(), posId,
                                            DateUtils.currentTimeOrZero(), i, config.getAdType())));
                                } catch (JSONException e) {
                                    // A bad entry is logged with code 11000006 and skipped, so the
                                    // other ads are still returned.
                                    logError(11000006, respAdJson.toString(), e);
                                }
                            }
                        }
                        Logger.info("广告数据解析完毕:" + parsedAds.size());
                        if (parsedAds.isEmpty()) {
                            // An errno of "0" with no usable ads gives the empty-data result
                            // 11000005, not a success.
                            result.adRequest = emptyDataResponse(11000005);
                        } else {
                            result.adRequest = fillResponse(result_request, 0, "", parsedAds);
                        }
                    }
                } else {
                    //返回信息：服务器返回错误
                    result.adRequest = errorResponse(11000001, "请求出错:" + errno);
                }
            } catch (JSONException e) {
                // Invalid JSON, or a missing or non-array "ads" key, ends with parse error
                // 11000007.
                result.adRequest = parseErrorResponse(11000007);
            }
        }
        return result;
    }
}
