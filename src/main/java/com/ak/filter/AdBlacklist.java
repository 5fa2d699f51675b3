/*
 * Answers ad filter checks: whether a URL is in the cloud-configured black list, whether a package
 * is installed and enabled or installed but disabled, and which authority a host provider uses.
 * Both package checks go through getApplicationInfo, which turns an empty name or an uninstalled
 * package into null, so both return false for such packages.
 */
package com.ak.filter;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import com.ak.torch.core.task.config.CloudSwitchCache;
import com.ak.util.AppContext;

import java.util.Arrays;

/**
 * 广告的下载和启动过滤: 云控黑名单里的素材/下载地址, 以及目标应用的安装和禁用状态。
 */
public final class AdBlacklist {

    /**
     * 地址在云控配置 "black_list" (逗号分隔的地址列表) 中, 按完整地址匹配
     */
    public static boolean isBlocked(String url) {
        String list = CloudSwitchCache.getString("black_list", "");
        // Matching is exact on each comma-separated entry, with no trimming. For the list "a,b"
        // the URL "b" matches, but " b" or a prefix of an entry does not. An empty URL or an empty
        // list is never blocked.
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(list) && Arrays.asList(list.split(",")).contains(url);
    }

    private static ApplicationInfo getApplicationInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return AppContext.getContext().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 应用已安装且可以启动
     */
    public static boolean isInstalled(String packageName) {
        ApplicationInfo info = getApplicationInfo(packageName);
        return info != null && info.enabled;
    }

    /**
     * 应用已安装但被禁用, 不能启动
     */
    public static boolean isLaunchForbidden(String packageName) {
        ApplicationInfo info = getApplicationInfo(packageName);
        return info != null && !info.enabled;
    }

    /**
     * 宿主清单里声明的 provider 的 authority; 未声明时为 包名 + suffix
     */
    public static String resolveProviderAuthority(String providerClassName, String suffix) {
        Context context = AppContext.getContext();
        try {
            ProviderInfo info = context.getPackageManager().getProviderInfo(new ComponentName(context, providerClassName), 0);
            if (!TextUtils.isEmpty(info.authority)) {
                return info.authority;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Falls back to the package name plus suffix when the provider is not declared or declares
        // an empty authority. For example, package "com.x" with suffix ".p" gives "com.x.p".
        return context.getPackageName() + suffix;
    }
}
