/*
 * Steps the web view forward one history entry, then refreshes the toolbar so its buttons match
 * the new history.
 */
package com.ak.torch.landingpage;

import android.view.View;

/**
 * Describe:工具栏前进按钮 <br>
 */
final class NavForwardClickListener implements View.OnClickListener {

    private final LandingPageView pageView;

    NavForwardClickListener(LandingPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public final void onClick(View v) {
        pageView.webView.goForward();
        pageView.updateNavButtons();
    }
}
