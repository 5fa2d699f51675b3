/*
 * Wires the close button: a click in skip mode reports a skip at the current position, otherwise
 * it pauses the video, and in both cases then calls the host's close listener with the ad's unit
 * id. release unhooks the button.
 */
package com.ak.torch.videoplayer.nativeplayer;

import android.view.View;

import com.ak.torch.videoplayer.PlayerCloseListener;
import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.control.DefaultControlBinder;

/**
 * 播放器的控件绑定器：关闭按钮暂停视频（开屏播放器则上报跳过），再通知壳的关闭监听
 */
public final class NativeCloseHandler extends DefaultControlBinder implements View.OnClickListener {

    private final PlayerContainer host;

    /**
     * 是否开屏播放器（关闭按钮即跳过）
     */
    private final boolean skip;

    /**
     * skip is fixed for the life of this handler.
     */
    public NativeCloseHandler(PlayerContainer host, boolean skip) {
        super(host);
        this.host = host;
        this.skip = skip;
        // Replaces any click listener already on the close button.
        host.getMediaLoader().getCloseButton().setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // In skip mode the video is not paused here; the skip event goes out and closing is left
        // to the close listener.
        if (skip) {
            // Position in milliseconds, 0 if the engine is not prepared.
            host.getPlayerState().notifySkip(host.getVideoEngine().getCurrentPosition());
        } else {
            // pause sends a pause event only when the video is actually playing.
            host.getVideoEngine().pause();
        }
        // The close listener may be null; then the click only skips or pauses.
        PlayerCloseListener closeListener = host.getCloseListener();
        if (closeListener != null) {
            closeListener.onClose(host.getAdInfo().getUnitId());
        }
    }

    @Override
    public final void release() {
        // Clears only the close button's click listener.
        host.getMediaLoader().getCloseButton().setOnClickListener(null);
    }
}
