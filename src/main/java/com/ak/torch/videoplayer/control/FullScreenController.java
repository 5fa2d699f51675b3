/*
 * Moves the player between its own spot and the Activity's content frame. enterFullScreen saves
 * the parent, child index and layout params, detaches the player and adds it to
 * android.R.id.content at MATCH_PARENT size. restore removes it from its current parent and
 * re-adds it to the saved parent at the saved index with the saved params. The DisplayController's
 * full-screen flag turns a repeated call into a no-op.
 */
package com.ak.torch.videoplayer.control;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ak.torch.videoplayer.container.FullScreenSwitch;

/**
 * 全屏控制：把播放器移到页面的内容区铺满，退出时放回原来的父布局和位置
 */
public final class FullScreenController implements FullScreenSwitch {

    private final AbstractPlayerView player;

    /**
     * 进入全屏前的父布局、位置和布局参数
     */
    private ViewGroup parent = null;
    private int index = -1;
    private ViewGroup.LayoutParams params = null;

    public FullScreenController(AbstractPlayerView player) {
        this.player = player;
    }

    @Override
    public final void enterFullScreen() {
        Activity activity = player.getActivity();
        if (player.getDisplayController().isFullScreen()) {
            return;
        }
        parent = (ViewGroup) player.getParent();
        params = player.getLayoutParams();
        if (parent != null) {
            index = parent.indexOfChild(player);
            // A view may have only one parent; adding it to content first would throw
            // IllegalStateException.
            parent.removeView(player);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(player, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        player.getDisplayController().setFullScreen(true);
    }

    @Override
    public final void restore() {
        if (!player.getDisplayController().isFullScreen()) {
            return;
        }
        ViewGroup content = (ViewGroup) player.getParent();
        if (content != null) {
            content.removeView(player);
        }
        if (parent != null) {
            // index was set whenever parent is non-null.
            parent.addView(player, index, params);
        }
        parent = null;
        params = null;
        player.getDisplayController().setFullScreen(false);
    }

    /**
     * 释放时退出全屏
     */
    @Override
    public final void release() {
        restore();
    }
}
