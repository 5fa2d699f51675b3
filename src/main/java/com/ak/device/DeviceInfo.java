/*
 * Reads device properties from Build, system services, settings and the default locale,
 * substituting empty strings where an identifier is null or withheld. The device hash is derived
 * from three of them on first use and then cached in a static field.
 */
package com.ak.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.ak.util.AppContext;
import com.ak.util.digest.Md5Utils;

import java.util.Locale;

/**
 * 设备信息; 取不到的标识为空字符串
 */
public final class DeviceInfo {

    /**
     * Cached result of getDeviceHash; null until first computed.
     */
    private static String deviceHash;

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * 设备 IMEI, 无 READ_PHONE_STATE 权限时为空
     */
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null for the Android ID, which becomes an empty string.
        return id == null ? "" : id;
    }

    /**
     * 设备号 hash (m2id): IMEI、Android ID 和序列号的 md5
     */
    public static String getDeviceHash() {
        if (deviceHash == null) {
            // The three values are joined without separators before hashing. An identifier that is
            // empty at the first call stays out of the cached hash for the rest of the process.
            deviceHash = Md5Utils.md5Hex(getImei() + getAndroidId() + getSerialNumber());
        }
        return deviceHash;
    }

    /**
     * 系统 WebView 的默认 User Agent
     */
    public static String getUserAgent() {
        return WebSettings.getDefaultUserAgent(AppContext.getContext());
    }

    /**
     * 系统语言, 如 zh_CN
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * 平板等大屏设备 (screenLayout 为 large 及以上)
     */
    public static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits: LARGE (3) and XLARGE (4) pass, while NORMAL (2),
        // SMALL (1) and UNDEFINED (0) do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
