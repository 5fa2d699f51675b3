/*
 * Toolbar close button: builds and sends the close report from the page view, and only then closes
 * the page.
 */
package com.ak.torch.landingpage;

import android.view.View;

/**
 * Describe:工具栏关闭按钮：上报关闭落地页（94）后关闭页面 <br>
 */
final class NavCloseClickListener implements View.OnClickListener {

    private final LandingPageView pageView;

    NavCloseClickListener(LandingPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public final void onClick(View v) {
        new LandingCloseReporter(pageView).report();
        pageView.closePage();
    }
}
