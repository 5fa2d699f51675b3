/*
 * Root RelativeLayout of the player that also keeps a reference to the video engine's view; the
 * setter only stores that view and does not add it as a child.
 */
package com.ak.torch.videoplayer.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 播放器的根布局：视频画面和各部件的容器
 */
public final class PlayerLayout extends RelativeLayout {

    /**
     * 视频引擎的画面（TextureView 或 SurfaceView）
     */
    private View videoView = null;

    public PlayerLayout(Context context) {
        super(context);
    }

    public final View getVideoView() {
        return videoView;
    }

    public final void setVideoView(View videoView) {
        this.videoView = videoView;
    }
}
