/*
 * Asks a remote endpoint for switch settings and a possible newer core jar, then stores the
 * switches and fetches the jar. doWork posts a JSON body of SDK, app and device fields
 * asynchronously, with this object as the HTTP listener. onResponse saves the default-core switch
 * to preferences and the switch object to CloudSwitchCache, and starts a download when URL, MD5
 * and version are all present. The downloadUrl and downloadMd5 fields carry those values to the
 * download callbacks, which check the MD5 and move the file to a fixed newcore.jar path. Failures
 * along the way are sent as ErrorReport codes.
 */
package com.ak.torch.core.task.config;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ak.app.PackageUtil;
import com.ak.device.ConfigUtil;
import com.ak.device.DeviceInfo;
import com.ak.device.TelephonyUtil;
import com.ak.download.DownloadListener;
import com.ak.download.Downloader;
import com.ak.http.HttpCallback;
import com.ak.http.HttpPostTask;
import com.ak.http.HttpRequest;
import com.ak.http.HttpTask;
import com.ak.http.TaskExecutor;
import com.ak.task.SingleRunTask;
import com.ak.task.TaskScheduler;
import com.ak.torch.config.CachePaths;
import com.ak.torch.config.SdkConfig;
import com.ak.torch.core.report.ErrorReport;
import com.ak.util.AppContext;
import com.ak.util.date.DateUtils;
import com.ak.util.digest.Md5Utils;
import com.ak.util.log.Logger;

import java.io.File;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Core 更新任务
 */
public final class CoreUpdateTask extends SingleRunTask implements HttpCallback,
        DownloadListener {

    private String downloadUrl;
    private String downloadMd5;

    private CoreUpdateTask() {
        // The interval given to SingleRunTask is one day: 24 × 3600 × 1000 = 86,400,000 ms.
        super("core_update", 24 * 3600 * 1000L);
        setDelay(10L);
    }

    /**
     * The constructor is private, so each call here creates and schedules a fresh instance.
     */
    public static void schedule() {
        TaskScheduler.getInstance().schedule(new CoreUpdateTask());
    }

    @Override
    protected String getBaseDir() {
        return CachePaths.getSingleDir();
    }

    @Override
    protected void doWork() {
        try {
            final UpdateParams config = new UpdateParams();
            config.put("pver", 1);
            config.put("channelid", 5);
            config.put("sdkv", SdkConfig.getSdkVersion());
            config.put("sdkcorev", "3043");

            config.put("appname", PackageUtil.getAppName(AppContext.getContext().getPackageName()));
            config.put("apppkg", AppContext.getPackageName());
            config.put("appv", PackageUtil.getVersionName(AppContext.getContext().getPackageName()));
            config.put("appvc", PackageUtil.getVersionCode(AppContext.getContext().getPackageName()));

            config.put("os", 1);
            config.put("osv", DeviceInfo.getSystemVersion());
            config.put("m2id", DeviceInfo.getDeviceHash());
            config.put("model", DeviceInfo.getModel());
            config.put("brand", DeviceInfo.getBrand());
            config.put("net", ConfigUtil.getNetworkType());
            config.put("carrier", TelephonyUtil.getOperator());

            final String postData = config.toString();

            final HttpRequest req = new HttpRequest("https://sdkcloud.example", postData);
            // The reply arrives later through onResponse, onComplete or onError, because this task
            // is the listener.
            req.retryOnce();
            HttpPostTask task = new HttpPostTask(req);
            task.setListener(this);
            TaskExecutor.getInstance().execute(task);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    @Override
    public void onResponse(HttpTask task, int responseCode, byte[] data) {
        try {
            final UpdateConfig config = new UpdateConfig();
            // Decoded with the platform default charset; a body that is not JSON throws and is
            // reported with code 10012000.
            JSONObject rootJson = new JSONObject(new String(data, Charset.defaultCharset()));
            JSONObject switchConfig = rootJson.optJSONObject("switch");
            config.setSwitchJson(switchConfig);
            if (switchConfig != null) {
                // optBoolean yields false when DEFAULTCORE is missing.
                config.setDefaultCore(switchConfig.optBoolean("DEFAULTCORE"));
            }
            JSONObject updateConfig = rootJson.optJSONObject("update");
            if (updateConfig != null) {
                config.setDownloadUrl(updateConfig.optString("sdk_url"));
                config.setDownloadMd5(updateConfig.optString("md5"));
                // optInt yields 0 when "ver" is missing, which fails the positive-version check
                // below and skips the download.
                config.setVersion(updateConfig.optInt("ver"));
            }
            //保存是否默认使用 core.jar 的开关
            boolean defaultCore = config.isDefaultCore();
            SharedPreferences prefs = AppContext.getPreferences("torch_sdk_config");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("default_core_switch", defaultCore);
            // commit writes synchronously, so the switch is stored before the download starts.
            editor.commit();

            //保存到缓存
            CloudSwitchCache.saveCache(config.toJson());

            downloadUrl = config.getDownloadUrl();
            downloadMd5 = config.getDownloadMd5();
            int newVersion = config.getVersion();
            // A download starts only when URL and MD5 are non-empty and the version is above zero.
            if (!TextUtils.isEmpty(downloadUrl)
                    && !TextUtils.isEmpty(downloadMd5)
                    && (newVersion > 0)) {
                long downloadTime = DateUtils.currentTimeOrZero();
                // The file name joins version and time, e.g. version 5 at time 123 gives
                // "5_123_newcore.jar". The URL is also passed as the download identifier, which
                // onCompleted and onFailed match against.
                String name = newVersion + "_" + downloadTime + "_newcore.jar";
                Downloader.getInstance().download(downloadUrl, CachePaths.getCoreDir(), name, downloadUrl, this);
            }
        } catch (Throwable e) {
            String error = Log.getStackTraceString(e);
            new ErrorReport(10012000, error).send();
        }
    }

    @Override
    public void onRetry(HttpTask task) {
    }

    @Override
    public void onComplete(HttpTask task, int responseCode) {
        // Reported as 10010000 plus the HTTP code, e.g. 404 becomes 10010404.
        reportError(responseCode, "OnRequestListenerFailed");
    }

    @Override
    public void onError(HttpTask task, Throwable e, String errorMsg) {
        // Exceptions use code 0, so the reported code is 10010000.
        reportError(0, "OnRequestListenerException:" + errorMsg);
    }

    private static void reportError(int code, String msg) {
        new ErrorReport(10010000 + code, msg).send();
    }

    @Override
    public void onCompleted(String identifier, File file) {
        try {
            // Completions whose identifier is not this task's URL are ignored.
            if (identifier.equals(downloadUrl)) {
                String fileMd5 = Md5Utils.md5File(file);
                // The MD5 string is compared exactly as the server sent it; on a mismatch the
                // downloaded file is deleted.
                if (downloadMd5.equals(fileMd5)) {
                    File newCore = new File(CachePaths.getCoreDir() + "newcore.jar");
                    // An existing newcore.jar is replaced only if it can be deleted; otherwise the
                    // download stays under its versioned name.
                    if (newCore.exists()) {
                        if (newCore.delete()) {
                            file.renameTo(newCore);
                        }
                    } else {
                        file.renameTo(newCore);
                    }
                } else {
                    file.delete();
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    @Override
    public void onFailed(String identifier, String msg) {
        // Only a failure of this task's own download is reported, with code 10013000.
        if (identifier.equals(downloadUrl)) {
            new ErrorReport(10013000, "jar download failed:" + msg).send();
        }
    }
}
