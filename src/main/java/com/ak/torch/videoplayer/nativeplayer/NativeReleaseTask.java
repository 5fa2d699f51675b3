/*
 * Runnable that detaches a destroyed player view: it removes the player from its parent when it
 * has one, then clears the player's own children.
 */
package com.ak.torch.videoplayer.nativeplayer;

import android.view.ViewGroup;

import com.ak.torch.videoplayer.control.AbstractPlayerView;

/**
 * 在主线程拆掉已销毁的播放器：从父布局移除并清空子控件
 */
final class NativeReleaseTask implements Runnable {

    private final AbstractPlayerView player;

    NativeReleaseTask(AbstractPlayerView player) {
        this.player = player;
    }

    @Override
    public final void run() {
        ViewGroup parent = (ViewGroup) player.getParent();
        if (parent != null) {
            parent.removeView(player);
        }
        player.removeAllViews();
    }
}
