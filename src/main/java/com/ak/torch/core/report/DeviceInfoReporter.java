/*
 * Gathers device, screen, network and host-app values into a JSON object and hands it to
 * HttpSender.sendReport, which adds the common app and device fields and posts it.
 * reportDeviceInfo builds the full set with type device, and reportDynamicInfo builds only the
 * values that can change, with type dynamic. Neither method keeps state or schedules itself, so
 * when each one runs is up to its callers.
 */
package com.ak.torch.core.report;

import com.ak.app.PackageUtil;
import com.ak.device.DeviceIdStore;
import com.ak.device.DeviceInfo;
import com.ak.device.ScreenUtil;
import com.ak.device.TelephonyUtil;
import com.ak.device.WifiUtil;
import com.ak.location.LocationService;
import com.ak.torch.config.SdkConfig;
import com.ak.torch.json.JsonUtil;
import com.ak.util.AppContext;

import org.json.JSONObject;

/**
 * 设备信息上报，发到 {@link HttpSender#REPORT_URL}：完整信息（type device）每天一次，其余时候只报会变化的信息（type dynamic）。
 */
public final class DeviceInfoReporter {

    public static void reportDeviceInfo() {
        JSONObject json = new JSONObject();
        JsonUtil.putSafely(json, "osvint", DeviceInfo.getSdkInt());
        JsonUtil.putSafely(json, "imei", DeviceInfo.getImei());
        JsonUtil.putSafely(json, "imsi", TelephonyUtil.getImsi());
        JsonUtil.putSafely(json, "androidid", DeviceInfo.getAndroidId());
        JsonUtil.putSafely(json, "serialid", DeviceInfo.getSerialNumber());
        JsonUtil.putSafely(json, "mac", WifiUtil.getMac());
        JsonUtil.putSafely(json, "uid", DeviceIdStore.getDeviceId());
        JsonUtil.putSafely(json, "fp", SdkConfig.getFingerPrint());
        JsonUtil.putSafely(json, "sw", ScreenUtil.getScreenWidth());
        JsonUtil.putSafely(json, "sh", ScreenUtil.getScreenHeight());
        JsonUtil.putSafely(json, "dip", ScreenUtil.getDensity());
        JsonUtil.putSafely(json, "dpi", ScreenUtil.getDpi());
        // tablet is sent as 1 or 0 rather than as a JSON boolean.
        JsonUtil.putSafely(json, "tablet", DeviceInfo.isLargeScreen(AppContext.getContext()) ? 1 : 0);
        JsonUtil.putSafely(json, "carrier", TelephonyUtil.getOperator());
        JsonUtil.putSafely(json, "locale", DeviceInfo.getLocale());
        JsonUtil.putSafely(json, "ua", DeviceInfo.getUserAgent());
        // Version code and app name are looked up for the host app's own package.
        JsonUtil.putSafely(json, "appvint", PackageUtil.getVersionCode(AppContext.getPackageName()));
        JsonUtil.putSafely(json, "appname", PackageUtil.getAppName(AppContext.getPackageName()));
        // sendReport posts this and keeps it for re-upload if the post fails.
        HttpSender.sendReport("device", json);
    }

    /**
     * 网络（公共字段 net）、WIFI、运营商、屏幕方向和位置。
     */
    public static void reportDynamicInfo() {
        JSONObject json = new JSONObject();
        JsonUtil.putSafely(json, "bssid", WifiUtil.getBssid());
        // carrier is sent in both reports, so the dynamic one also carries an operator change.
        JsonUtil.putSafely(json, "carrier", TelephonyUtil.getOperator());
        JsonUtil.putSafely(json, "orientation", ScreenUtil.getOrientation());
        JsonUtil.putSafely(json, "so", ScreenUtil.getOrientationLock());
        // Longitude and latitude arrive as strings and are sent as JSON numbers.
        JsonUtil.putSafely(json, "lon", Double.parseDouble(LocationService.getInstance().getLongitude()));
        JsonUtil.putSafely(json, "lat", Double.parseDouble(LocationService.getInstance().getLatitude()));
        HttpSender.sendReport("dynamic", json);
    }
}
