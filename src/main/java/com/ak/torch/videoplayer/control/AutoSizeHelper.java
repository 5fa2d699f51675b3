/*
 * Keeps the player as wide as its parent, with its height taken from the DisplayController's video
 * size.
 */
package com.ak.torch.videoplayer.control;

import android.view.ViewGroup;

import com.ak.torch.videoplayer.container.SizeAdapter;
import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.media.DisplayController;

/**
 * 按父布局宽度调整播放器大小，高度按视频宽高比，视频大小未知时按 16:9
 */
public final class AutoSizeHelper implements SizeAdapter {

    private final PlayerContainer host;

    public AutoSizeHelper(PlayerContainer host) {
        this.host = host;
    }

    @Override
    public final void adapt(int parentWidth) {
        ViewGroup.LayoutParams params = host.getLayoutParams();
        DisplayController display = host.getDisplayController();
        // For example, width 1080 with a 640x360 video gives 1080*360/640 = 607 after integer
        // truncation; a video width of 0 avoids division by zero and uses 1080*9/16 = 607.
        int height = display.getVideoWidth() > 0
                ? parentWidth * display.getVideoHeight() / display.getVideoWidth()
                : parentWidth * 9 / 16;
        // 大小不变时不再请求布局，避免布局回调循环
        if (params.width != parentWidth || params.height != height) {
            // The LayoutParams are edited in place, so requestLayout is needed to apply them.
            params.width = parentWidth;
            params.height = height;
            host.requestLayout();
        }
    }

    /**
     * 不持有需要释放的资源
     */
    @Override
    public final void release() {
    }
}
