/*
 * Builds the form body for GdtAdRequest. Each section (pos, media, device, network, geo) is a JSON
 * object, URL-encoded as UTF-8 and appended as key=value, with pairs joined by '&'. Values come
 * from the request's config and from device, screen and telephony helpers, read at build time.
 */
package com.ak.torch.d.request;

import android.os.Build;

import com.ak.device.ConfigUtil;
import com.ak.device.DeviceInfo;
import com.ak.device.ScreenUtil;
import com.ak.device.TelephonyUtil;
import com.ak.util.AppContext;
import com.ak.util.date.DateUtils;
import com.ak.util.digest.Md5Utils;
import com.ak.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

final class RequestBodyBuilder {

    private GdtAdRequest adRequest;
    private String appBundleId;

    RequestBodyBuilder(GdtAdRequest adRequest) {
        this.adRequest = adRequest;
        this.appBundleId = AppContext.getPackageName();
    }

    public byte[] build() throws UnsupportedEncodingException, JSONException {
        StringBuilder builder = new StringBuilder();
        //1. API 版本
        appendParam(builder, "api_version", "3.0", true);

        //3. SSL 支持
        appendParam(builder, "support_https", 1, true);
        //4. POS
        JSONObject pos = new JSONObject();
        // The ad space id must be numeric; Long.valueOf throws otherwise, and getPayload catches
        // only encoding and JSON exceptions.
        pos.put("id", Long.valueOf(adRequest.config.getAdSpaceId()));
        // Only ad type 7 sends a size: dpi below 320 gives 320×480, otherwise 640×960.
        if (adRequest.config.getAdType() == 7) {
            int[] size = {320, 480};
            //160 or 240 为低分辨机型
            if ((ScreenUtil.getDpi() < 320)) {
                size[0] = 320;
                size[1] = 480;
            } else {
                size[0] = 640;
                size[1] = 960;
            }
            pos.put("width", size[0]);
            pos.put("height", size[1]);
        }

        // This is the cache position set by GdtAdRequest.initialize.
        pos.put("ad_count", adRequest.config.getCachePosition());
        appendParam(builder, "pos", URLEncoder.encode(pos.toString(), "UTF-8"), true);
        //5. Media 参数
        JSONObject media = new JSONObject();
        media.put("app_id", adRequest.config.getAppId());
        media.put("app_bundle_id", appBundleId);
        appendParam(builder, "media", URLEncoder.encode(media.toString(), "UTF-8"), true);
        //6. Device 参数
        JSONObject device = new JSONObject();
        device.put("os", "android");
        device.put("os_version", DeviceInfo.getSystemVersion());
        device.put("model", Build.MODEL);
        device.put("manufacturer", Build.MANUFACTURER);
        // 1 for screens that are not large, 2 for large ones.
        device.put("device_type", (!DeviceInfo.isLargeScreen(AppContext.getContext()) ? 1 : 2));
        device.put("screen_width", ScreenUtil.getScreenWidth());
        device.put("screen_height", ScreenUtil.getScreenHeight());
        device.put("dpi", ScreenUtil.getDpi());
        // An orientation of 1 is sent as 0; any other value is sent as 90.
        device.put("orientation", (ScreenUtil.getOrientation() == 1 ? 0 : 90));
        // IMEI and Android ID are sent only as lowercase MD5 hex.
        device.put("imei_md5", Md5Utils.md5Hex(DeviceInfo.getImei()).toLowerCase());
        device.put("android_id_md5", Md5Utils.md5Hex(DeviceInfo.getAndroidId()).toLowerCase());
        appendParam(builder, "device", URLEncoder.encode(device.toString(), "UTF-8"), true);
        //7. 网络类型
        JSONObject network = new JSONObject();
        int networkType = ConfigUtil.getNetworkType();
        // Network types 1 and 5 are both sent as 1; any other type passes through unchanged.
        network.put("connect_type", ((networkType == 1 || networkType == 5 ? 1 : networkType)));
        network.put("carrier", getCarrierCode());
        appendParam(builder, "network", URLEncoder.encode(network.toString(), "UTF-8"), true);
        //8.地理位置
        JSONObject geo = new JSONObject();
        geo.put("coord_time", DateUtils.currentTimeOrZero());
        // geo comes last without a separator, so the body has no trailing '&', e.g.
        // "api_version=3.0&support_https=1&pos=…&geo=…".
        appendParam(builder, "geo", URLEncoder.encode(geo.toString(), "UTF-8"), false);
        return builder.toString().getBytes();
    }

    /**
     * The value is appended through toString without encoding; callers encode JSON sections before
     * passing them.
     */
    private static StringBuilder appendParam(StringBuilder builder, String key, Object value, boolean appendSeparator) {
        builder.append(key).append("=").append(value);
        if (appendSeparator) {
            builder.append("&");
        }
        return builder;
    }

    /**
     * Parses the operator string as an integer, and null or unparseable text becomes 0. 46000 and
     * 46002 map to 1, 46001 to 2, 46003 to 3, and anything else to 0.
     */
    private static int getCarrierCode() {
        int carrierCode = 0;
        String carrierString = TelephonyUtil.getOperator();
        int carrier;
        try {
            carrier = Integer.valueOf(carrierString);
        } catch (Throwable e) {
            Logger.error(e);
            carrier = 0;
        }
        switch (carrier) {
            case 46000:
            case 46002:
                carrierCode = 1;
                break;
            case 46001:
                carrierCode = 2;
                break;
            case 46003:
                carrierCode = 3;
                break;
        }
        return carrierCode;
    }
}
