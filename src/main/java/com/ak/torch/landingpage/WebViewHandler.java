/*
 * A WebViewClient whose callbacks read and update the shared LandingPageView: its adKey, its
 * loadState and its nav buttons.
 */
package com.ak.torch.landingpage;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Describe:落地页网页的回调 <br>
 * 页面里的链接先交给 LandingUrlHandler.handleClick（下载、电话、唤起应用），它不处理的（网页、本地文件）由 WebView 打开；
 * loadUrl 开始的加载完成时上报到达落地页（93），页面内的跳转不再上报。
 */
final class WebViewHandler extends WebViewClient {

    /**
     * 落地页对象
     */
    final LandingPageView pageView;

    WebViewHandler(LandingPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // true keeps the WebView from loading the link; false lets the WebView open it.
        return LandingUrlHandler.handleClick(pageView.adKey, url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // finishLoading 把状态改为 4，所以同一次加载只上报一次。
        if (pageView.loadState.state == 2) {
            new LandingShowReporter(this).report();
        }
        LandingPageView.finishLoading(pageView);
        // Runs after every finished page, as in-page navigation can change what back and forward
        // allow.
        pageView.updateNavButtons();
    }
}
