/*
 * Sets the shell's drawable on one player part: replace looks the part up by its PART_* number in
 * the host's MediaLoader.
 */
package com.ak.torch.videoplayer;

import android.graphics.drawable.Drawable;

import com.ak.torch.videoplayer.container.PlayerContainer;

/**
 * 用壳给的图片替换播放器部件的图片（封面、LOGO、背景、引导等）
 */
public final class ComponentReplacer implements VideoCover {

    private final PlayerContainer host;

    public ComponentReplacer(PlayerContainer host) {
        this.host = host;
    }

    @Override
    public final void replace(int type, Drawable image) {
        host.getMediaLoader().getPart(type).setImage(image);
    }
}
