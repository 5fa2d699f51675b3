/*
 * Turns taps on the player into ad clicks. init attaches this object as touch and click listener
 * on each view from clickTargets, then reports the show. onTouch hands every touch to recordTouch,
 * onClick hands every click to onAdClick, and onReset detaches both listeners from the same views.
 */
package com.ak.torch.videoplayer.nativeplayer;

import android.view.MotionEvent;
import android.view.View;

import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.control.BasePlayerController;
import com.ak.torch.videoplayer.media.MediaLoader;

/**
 * 原生播放器的回调处理：播放事件上报给广告，点视频画面或下载链接算广告点击
 */
public class NativeEventListener extends BasePlayerController implements View.OnTouchListener, View.OnClickListener {

    protected NativeEventListener(PlayerContainer host) {
        super(host);
    }

    /**
     * 点了算广告点击的控件（在父类构造里调用，不能用子类的字段）
     */
    protected View[] clickTargets(MediaLoader loader) {
        // The root layout and the download link. init and onReset both call this, so the views
        // that get bound are the same views that get unbound; a subclass may return a smaller set.
        return new View[]{loader.getRootLayout(), loader.getDownloadLink()};
    }

    @Override
    protected final void init() {
        for (View view : clickTargets(host.getMediaLoader())) {
            view.setOnTouchListener(this);
            view.setOnClickListener(this);
        }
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
        for (View view : clickTargets(host.getMediaLoader())) {
            view.setOnTouchListener(null);
            view.setOnClickListener(null);
        }
    }
}
