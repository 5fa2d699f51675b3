/*
 * Connects the play button to the video engine and reacts to the player's start and pause events.
 * bind needs the host's player state and media loader to exist; it registers this object as a
 * start and pause listener and as the play button's click handler. Clicks toggle between play and
 * pause by asking the engine whether it is playing.
 */
package com.ak.torch.videoplayer;

import android.view.View;

import com.ak.torch.videoplayer.container.PlaybackController;
import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.core.PlayerState;
import com.ak.torch.videoplayer.engine.VideoEngine;
import com.ak.torch.videoplayer.media.MediaLoader;
import com.ak.torch.videoplayer.state.PauseListener;
import com.ak.torch.videoplayer.state.StartListener;

/**
 * 播放、暂停控制区域：点播放按钮播放或暂停；开始播放后隐藏封面和播放按钮，暂停时露出播放按钮
 */
public final class PlayPauseController implements PlaybackController, StartListener, PauseListener, View.OnClickListener {

    private final PlayerContainer host;

    /**
     * 创建时播放器的其他部分还没有，事件在 {@link #bind()} 里绑定
     */
    public PlayPauseController(PlayerContainer host) {
        this.host = host;
    }

    @Override
    public final void bind() {
        PlayerState state = host.getPlayerState();
        state.addListener((StartListener) this);
        state.addListener((PauseListener) this);
        host.getMediaLoader().getPlayButton().setOnClickListener(this);
    }

    @Override
    public final void onStartPlay(int time) {
        MediaLoader loader = host.getMediaLoader();
        loader.getCoverView().setVisibility(View.GONE);
        // The cover stays hidden after the first start; pause brings back only the button.
        loader.getPlayButton().setVisibility(View.GONE);
    }

    @Override
    public final void onPausePlay(int time) {
        host.getMediaLoader().getPlayButton().setVisibility(View.VISIBLE);
    }

    @Override
    public final void onClick(View v) {
        VideoEngine engine = host.getVideoEngine();
        if (engine.isPlaying()) {
            engine.pause();
        } else {
            engine.play();
        }
    }

    @Override
    public final void release() {
        // Call after bind; only the click handler is cleared here.
        host.getMediaLoader().getPlayButton().setOnClickListener(null);
    }
}
