/*
 * Reads the MAC address and router BSSID of the current WiFi connection. It returns an empty
 * string when there is no WifiManager, no connection info or no value.
 */
package com.ak.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ak.util.AppContext;

/**
 * 当前 WIFI 连接信息
 */
public final class WifiUtil {

    private static WifiInfo getConnection() {
        WifiManager wm = (WifiManager) AppContext.getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /**
     * 设备 Mac
     */
    public static String getMac() {
        WifiInfo info = getConnection();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /**
     * WIFI 路由器 bssid
     */
    public static String getBssid() {
        WifiInfo info = getConnection();
        // A null BSSID, as when not associated with a network, gives an empty string.
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }
}
