package com.ak.torch.landingpage;

/**
 * Describe:落地页的加载状态 <br>
 * state：1 未加载（reset 后），2 loadUrl 已开始加载，4 加载完成；
 * pendingCallback 为 true 时，下一次加载完成要回调一次（见 LandingPageView.finishLoading）。
 */
final class LoadState {

    int state;

    boolean pendingCallback;

    void reset() {
        // Values are 1, 2 and 4; reset returns to 1 and re-arms the one-time callback.
        state = 1;
        pendingCallback = true;
    }
}
