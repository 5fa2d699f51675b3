/*
 * Looks up an installed package through the PackageManager of the shared app context. It returns
 * the version name, version code or display label, falling back to an empty string or 0 when the
 * package is not found.
 */
package com.ak.app;

import android.content.pm.PackageManager;

import com.ak.util.AppContext;

/**
 * 已安装应用的版本和名称; 未安装时为空字符串或 0
 */
public final class PackageUtil {

    public static String getVersionName(String packageName) {
        try {
            String name = AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
            // A package without a versionName gives an empty string rather than null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(String packageName) {
        try {
            return AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 应用显示的名称
     */
    public static String getAppName(String packageName) {
        try {
            PackageManager pm = AppContext.getContext().getPackageManager();
            // The label comes from the application info, not from the package info used for the
            // version.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
