package com.ak.torch.videoplayer.nativeplayer;

import android.view.MotionEvent;
import android.view.View;

import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.control.BasePlayerController;
import com.ak.torch.videoplayer.media.MediaLoader;

/**
 * 原生播放器的回调处理：播放事件上报给广告，点视频画面或下载链接算广告点击
 */
final class NativeEventListener extends BasePlayerController implements View.OnTouchListener, View.OnClickListener {

    NativeEventListener(PlayerContainer host) {
        super(host);
    }

    @Override
    protected final void init() {
        MediaLoader loader = host.getMediaLoader();
        setClickTarget(loader.getRootLayout(), this);
        setClickTarget(loader.getDownloadLink(), this);
        reportShow();
    }

    private static void setClickTarget(View view, NativeEventListener listener) {
        view.setOnTouchListener(listener);
        view.setOnClickListener(listener);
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
        MediaLoader loader = host.getMediaLoader();
        if (loader != null) {
            setClickTarget(loader.getRootLayout(), null);
            setClickTarget(loader.getDownloadLink(), null);
        }
    }
}
