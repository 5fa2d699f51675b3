/*
 * Engine for the splash player that draws on a SurfaceView and starts playing on its own as soon
 * as the player is prepared. After completion it marks itself finished, and continuePlay, used
 * when the page resumes, restarts playback only if the video has not ended. The SurfaceHolder
 * callbacks attach and detach the player's display as the surface comes and goes.
 */
package com.ak.torch.videoplayer.engine;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ak.torch.videoplayer.container.PlayerContainer;

/**
 * 开屏播放器的引擎：画面为 SurfaceView，准备好即自动播放，页面恢复时继续播放
 */
public final class SplashVideoEngine extends VideoEngine implements SurfaceHolder.Callback {

    /**
     * 已播完，页面恢复时不再重播
     */
    private boolean finished = false;

    /**
     * The base constructor has already called prepareAsync, so preparation may finish before the
     * surface exists.
     */
    public SplashVideoEngine(PlayerContainer host) {
        super(host);
        SurfaceView view = new SurfaceView(host.getActivity().getApplicationContext());
        view.getHolder().addCallback(this);
        host.getMediaLoader().getRootLayout().setVideoView(view);
    }

    /**
     * 页面恢复后继续播放（参数不用）
     */
    @Override
    public final void continuePlay(Boolean loop) {
        // Before preparation, play only records the wish to start, so this also works while still
        // preparing.
        if (!finished) {
            play();
        }
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // The base sets prepared first, so play below starts at once instead of deferring.
        super.onPrepared(mp);
        // Autoplay: no outside call is needed to start the splash video.
        play();
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Set before the base notifies listeners, so a continuePlay reached from those listeners
        // does not replay.
        finished = true;
        super.onCompletion(mp);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        MediaPlayer player = mediaPlayer();
        if (player != null) {
            // Rendering target for the player; it may be attached before or after preparation.
            player.setDisplay(holder);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        MediaPlayer player = mediaPlayer();
        if (player != null) {
            // Detached so the player no longer renders into a destroyed surface.
            player.setDisplay(null);
        }
    }
}
