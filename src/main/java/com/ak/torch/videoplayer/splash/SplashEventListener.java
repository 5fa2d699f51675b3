package com.ak.torch.videoplayer.splash;

import android.view.MotionEvent;
import android.view.View;

import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.control.BasePlayerController;
import com.ak.torch.videoplayer.view.PlayerLayout;

/**
 * 开屏播放器的回调处理：播放事件上报给广告，点画面任意处算广告点击
 */
final class SplashEventListener extends BasePlayerController implements View.OnTouchListener, View.OnClickListener {

    SplashEventListener(PlayerContainer host) {
        super(host);
    }

    @Override
    protected final void init() {
        PlayerLayout root = host.getMediaLoader().getRootLayout();
        root.setOnTouchListener(this);
        root.setOnClickListener(this);
        reportShow();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return recordTouch(event);
    }

    @Override
    public final void onClick(View v) {
        onAdClick(v);
    }

    @Override
    public final void onReset() {
        if (host.getMediaLoader() != null) {
            PlayerLayout root = host.getMediaLoader().getRootLayout();
            root.setOnTouchListener(null);
            root.setOnClickListener(null);
        }
    }
}
