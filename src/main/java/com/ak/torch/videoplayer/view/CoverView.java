/*
 * Cover that starts visible on a black background. setCoverDrawable posts the background change to
 * the main thread through AppContext.post and leaves visibility alone, so a cover that is already
 * hidden stays hidden.
 */
package com.ak.torch.videoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.ak.util.AppContext;

/**
 * 视频封面：盖在视频画面上，开始播放后隐藏
 */
public final class CoverView extends ControlView {

    public CoverView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setVisibility(VISIBLE);
    }

    /**
     * 设置加载到的封面，可在任意线程调用；不改变显隐，已开始播放时不会再露出来
     */
    public final void setCoverDrawable(final Drawable cover) {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                setBackground(cover);
            }
        });
    }
}
