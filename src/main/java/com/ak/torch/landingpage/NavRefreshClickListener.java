/*
 * Reloads the web view's current page; back and forward history is unchanged, so the toolbar is
 * not refreshed.
 */
package com.ak.torch.landingpage;

import android.view.View;

/**
 * Describe:工具栏刷新按钮 <br>
 */
final class NavRefreshClickListener implements View.OnClickListener {

    private final LandingPageView pageView;

    NavRefreshClickListener(LandingPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public final void onClick(View v) {
        pageView.webView.reload();
    }
}
