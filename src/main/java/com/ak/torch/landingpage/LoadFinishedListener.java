package com.ak.torch.landingpage;

/**
 * Describe:落地页第一次加载完成（每次 reset 后一次） <br>
 * 让网页获得焦点，之后返回键经过 LandingPageView.dispatchKeyEvent 和 KeyHandler，而不是直接交给 Activity。
 */
final class LoadFinishedListener implements LoadStateListener {

    private final LandingPageView pageView;

    LoadFinishedListener(LandingPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public final void onStateChanged() {
        // Only focus changes; no report and no state change here.
        pageView.webView.requestFocus();
    }
}
