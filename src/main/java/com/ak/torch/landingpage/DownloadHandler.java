/*
 * Routes downloads started by the landing page WebView into the ad's apk download, keyed by the
 * page's adKey.
 */
package com.ak.torch.landingpage;

import android.webkit.DownloadListener;

/**
 * Describe:页面发起的下载 <br>
 * 下载地址、当前落地页地址或返回类型表明是 apk 时，按该广告开始下载；其他下载不处理。
 */
final class DownloadHandler implements DownloadListener {

    private final LandingPageView pageView;

    DownloadHandler(LandingPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                      long contentLength) {
        // The page's current URL and the MIME type go to the check as well as the download URL.
        if (LandingUrlHandler.isDownloadable(url, pageView.webView.getUrl(), mimetype)) {
            LandingUrlHandler.startApkDownload(pageView.adKey, url);
        }
    }
}
