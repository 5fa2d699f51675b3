/*
 * Steps the web view back one history entry, then refreshes the toolbar so its buttons match the
 * new history.
 */
package com.ak.torch.landingpage;

import android.view.View;

/**
 * Describe:工具栏后退按钮 <br>
 */
final class NavBackClickListener implements View.OnClickListener {

    private final LandingPageView pageView;

    NavBackClickListener(LandingPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public final void onClick(View v) {
        pageView.webView.goBack();
        pageView.updateNavButtons();
    }
}
