/*
 * Reads the subscriber ID and SIM operator code from TelephonyManager, turning null into an empty
 * string.
 */
package com.ak.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ak.util.AppContext;

/**
 * SIM 卡信息; 读取失败(如无 READ_PHONE_STATE 权限)时为空字符串
 */
public final class TelephonyUtil {

    private static TelephonyManager getManager() {
        return (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 设备 IMSI
     */
    public static String getImsi() {
        try {
            // Only this read is guarded against SecurityException; getSimOperator needs no
            // phone-state permission.
            String imsi = getManager().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 运营商编码 (MCC+MNC, 如 46000)
     */
    public static String getOperator() {
        String operator = getManager().getSimOperator();
        return operator == null ? "" : operator;
    }
}
