/*
 * Starts the installed app of a cached download ad, and drops an activated ad from the disk pool.
 * Both methods look the ad up in ResponseCache by its key and do nothing when it is missing. open
 * returns false at each step that fails: no cached ad, no package name, no launch intent, or
 * startActivity throwing.
 */
package com.ak.torch.core.launch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ak.downloader.DownloadEngine;
import com.ak.downloader.model.DownloadInfo;
import com.ak.filter.AdBlacklist;
import com.ak.torch.core.cache2.DiskCacheManager;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.model.TorchAd;
import com.ak.util.AppContext;
import com.ak.util.log.Logger;

/**
 * 打开下载类广告的应用 (已安装时点击广告即打开)
 */
public final class AppLauncher {

    /**
     * 打开 key (ResponseCache 的 key) 对应广告的应用; 下载记录里的包名已安装时优先用它
     *
     * @return 已启动
     */
    public static boolean open(String key) {
        TorchAd ad = ResponseCache.getEntry(key);
        if (ad == null) {
            return false;
        }
        String packageName = ad.getAdData().getListener().packageName;
        // The download record is kept under getDesc, which for own ads is the same key. Its
        // package name is used when that package is installed, in place of the ad's pkg.
        DownloadInfo info = DownloadEngine.getInstance().getById(ad.getAdData().getDesc());
        if (info != null && AdBlacklist.isInstalled(info.getPackageName())) {
            packageName = info.getPackageName();
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Context context = AppContext.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // Needed because the activity is started from the application Context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * 应用已激活: 这条广告不再留在预缓存池里
     */
    public static void clear(String key) {
        TorchAd ad = ResponseCache.getEntry(key);
        if (ad != null) {
            DiskCacheManager.getInstance().removeEntry(ad);
        }
    }
}
