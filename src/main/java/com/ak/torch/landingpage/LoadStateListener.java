/*
 * Carries no arguments; listeners read the state they need themselves.
 */
package com.ak.torch.landingpage;

/**
 * Describe:加载状态变化的回调 <br>
 */
interface LoadStateListener {

    void onStateChanged();
}
