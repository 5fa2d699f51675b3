/*
 * Reports whether the active network is available. A missing ConnectivityManager and no active
 * network both count as unavailable.
 */
package com.ak.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ak.util.AppContext;

public final class NetworkUtils {

    /**
     * 当前有可用的网络
     */
    public static boolean isAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }
}
