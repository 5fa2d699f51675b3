package com.ak.torch.landingpage;

import android.text.TextUtils;

import com.ak.util.log.Logger;
import com.ak.torch.model.TorchAd;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.core.deeplink.DeepLinkHelper;
import com.ak.torch.core.report.TrackingRequest;
import com.ak.util.PhoneUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class LandingUrlHandler {

    /**
     * 是否能够下载
     *
     * @param deeplinkUrl 唤起连接
     * @param landingUrl  落地页连接
     * @param contentType 返回类型
     * @return 是否可下载
     */
    public static boolean isDownloadable(String deeplinkUrl, String landingUrl, String contentType) {
        // An empty deeplink always gives false. Otherwise the deeplink itself, the APK content
        // type or the landing URL can each qualify, and contentType must be non-null.
        return !TextUtils.isEmpty(deeplinkUrl) && (isApkUrl(deeplinkUrl)
                || contentType.contains("application/vnd.android.package-archive")
                || !TextUtils.isEmpty(landingUrl) && isApkUrl(landingUrl));
    }

    /**
     * 是否为 apk 后缀。
     *
     * @param url 连接
     * @return 是否为 apk 后缀
     */
    private static boolean isApkUrl(String url) {
        // Both "x.apk" and "x.apk?v=1" match; a ".apk" with a fragment or mid-path does not.
        return url.endsWith(".apk") || url.contains(".apk?");
    }

    /**
     * 处理点击链接。<br>
     * 1. 下载链接，执行下载任务。 <br>
     * 2. 电话链接，尝试拨打电话。 <br>
     * 3. 其他非网页、非本地文件链接，尝试唤起并上报点击。 <br>
     *
     * @param key      广告信息
     * @param deepUrl  唤起连接
     * @return 是否成功打开。
     */
    public static boolean handleClick(String key, String deepUrl) {

        // deepUrl must be non-null. file: and http(s): links leave success false so the caller can
        // handle them.
        boolean success = false;
        // 检查下载链接。
        if (isApkUrl(deepUrl)) { // 下载链接，立即执行下载任务。
            startApkDownload(key, deepUrl);
            success = true;
        }
        // 尝试电话拨打功能，拨打失败时按唤起链接继续处理。
        else if (deepUrl.startsWith("tel:") && PhoneUtil.dial(deepUrl.replaceFirst("tel:", ""))) {
            success = true;
        }
        // 不支持本地文件连接
        else if (deepUrl.startsWith("file:")) {
            // 直接返回
        }
        // 网页链接，此处不处理。
        else if (deepUrl.startsWith("https:") || deepUrl.startsWith("http:")) {
        }
        // 尝试应用唤起逻辑，依据唤起连接，上报唤起请求。
        else {
            // The deeplink result is handled before the click is tracked; the 1 passed to
            // putAdLinkAction marks the deeplink path, while the download path passes 0.
            DeepLinkHelper.handleResult(key, deepUrl, null);

            // 广告数据。
            TorchAd torchAd = ResponseCache.getEntry(key);
            // 上报点击。
            new TrackingRequest(torchAd, 91, 0, 0).putAdLinkAction(deepUrl, 1).track();

            success = true;
        }

        return success;
    }

    /**
     * 处理下载数据。
     *
     * @param key      广告数据
     * @param downloadUrl  下载连接
     */
    public static void startApkDownload(String key, String downloadUrl) {

        // An empty URL reports nothing; a JSON failure is logged and skips both reports.
        if (!TextUtils.isEmpty(downloadUrl)) {
            try {
                JSONObject jsonLink = new JSONObject();
                jsonLink.put("path", downloadUrl);

                // 开始下载。
                DeepLinkHelper.startDownload(key, jsonLink);

                // 广告数据。
                TorchAd torchAd = ResponseCache.getEntry(key);
                // 上报点击。
                new TrackingRequest(torchAd, 91, 0, 0).putAdLinkAction(downloadUrl, 0).track();
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }
}
