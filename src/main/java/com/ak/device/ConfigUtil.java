/*
 * Classifies the active network from ConnectivityManager into a small code: wifi, ethernet, or
 * mobile by generation. It gives 0 for no connection or anything unrecognised. isConnected uses
 * the same lookup.
 */
package com.ak.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ak.util.AppContext;

/**
 * 当前网络接入方式
 */
public final class ConfigUtil {

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both yield null, which both callers treat as
        // offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 网络类型: 0 无网络或未知, 1 wifi, 2 2G, 3 3G, 4 4G及以上, 5 有线网络
     */
    public static int getNetworkType() {
        NetworkInfo info = getActiveNetwork();
        // A network that exists but is not yet connected also counts as none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_ETHERNET:
                return 5;
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile subtypes are grouped by generation: for example NETWORK_TYPE_LTE gives 4,
                // HSPA gives 3, and EDGE gives 2.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return 3;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return 4;
                    // A subtype not listed, including NETWORK_TYPE_UNKNOWN, gives 0 rather than a
                    // guessed generation.
                    default:
                        return 0;
                }
            // Other transport types, such as Bluetooth or VPN, give 0.
            default:
                return 0;
        }
    }

    /**
     * 是否已连网
     */
    public static boolean isConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }
}
