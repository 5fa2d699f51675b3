/*
 * Mirrors WebView load progress on the landing page's progress bar.
 */
package com.ak.torch.landingpage;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Describe:加载进度：未完成时显示进度条，到 100 时隐藏 <br>
 */
final class WebChromeHandler extends WebChromeClient {

    private final LandingPageView pageView;

    WebChromeHandler(LandingPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        pageView.progressBar.setProgress(newProgress);
        // For example, 35 shows the bar at 35; 100 hides it until a later load reports less than
        // 100.
        pageView.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }
}
