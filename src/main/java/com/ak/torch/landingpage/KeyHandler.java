/*
 * Consumes back-key events on the landing page's web view after refreshing its toolbar buttons.
 */
package com.ak.torch.landingpage;

import android.view.KeyEvent;
import android.view.View;

/**
 * Describe:网页上的返回键 <br>
 * LandingPageView.dispatchKeyEvent 已经按返回键后退或关闭，这里只更新工具栏并消费事件，Activity 不再处理它。
 */
final class KeyHandler implements View.OnKeyListener {

    private final LandingPageView pageView;

    KeyHandler(LandingPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // There is no action check, so both the down and the up event of one back press refresh
        // the buttons.
        pageView.updateNavButtons();
        return true;
    }
}
