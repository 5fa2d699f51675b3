/*
 * Runnable that adds the layout's own video view to that layout, filling it in both directions;
 * since addView appends the child, the video is drawn over children added to the layout before it.
 */
package com.ak.torch.videoplayer.control;

import android.widget.RelativeLayout;

import com.ak.torch.videoplayer.view.PlayerLayout;

/**
 * 在主线程把视频画面铺满根布局，叠在此前绑定的部件之上
 */
final class PlayerViewBinder implements Runnable {

    /**
     * Receives the video view as a child of itself; the video view is whatever was set on it
     * before run is called.
     */
    private final PlayerLayout layout;

    PlayerViewBinder(PlayerLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        // Must run after the video view has been set; the size is MATCH_PARENT for both width and
        // height.
        layout.addView(layout.getVideoView(), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
