package com.ak.torch.videoplayer;

import android.graphics.drawable.Drawable;

import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.view.ControlView;
import com.ak.util.log.Logger;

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
        ControlView part = host.getMediaLoader().getPart(type);
        if (part != null) {
            part.setImage(image);
        } else {
            Logger.debug("unknown player part:" + type);
        }
    }
}
