/*
 * Native event listener narrowed to the root layout, so only taps on the player surface count as
 * ad clicks.
 */
package com.ak.torch.videoplayer.splash;

import android.view.View;

import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.media.MediaLoader;
import com.ak.torch.videoplayer.nativeplayer.NativeEventListener;

/**
 * 开屏播放器的回调处理：同原生播放器，但只有点画面（任意处）算广告点击
 */
final class SplashEventListener extends NativeEventListener {

    SplashEventListener(PlayerContainer host) {
        super(host);
    }

    @Override
    protected final View[] clickTargets(MediaLoader loader) {
        // The parent's init and onReset both call this, so binding and unbinding cover this one
        // view.
        return new View[]{loader.getRootLayout()};
    }
}
