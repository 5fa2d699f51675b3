/*
 * Base engine that drives the core's MediaPlayer: the constructor registers the callbacks and
 * starts async preparation from the ad's video URL, and play waits for onPrepared if needed. While
 * playing it ticks on the main-thread handler about once a second, reporting progress and near-end
 * through PlayerState. Pause, stop, completion, error and release all cancel the pending tick. The
 * host must already hold the player core, state and views when an engine is built, and subclasses
 * supply the video surface.
 */
package com.ak.torch.videoplayer.engine;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.ak.torch.videoplayer.VideoConstants;
import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.core.PlayerState;
import com.ak.util.log.Logger;

import java.io.IOException;

/**
 * 视频引擎：用播放器核心的 MediaPlayer 播放广告视频，把播放事件交给 PlayerState，
 * 播放中每秒报一次进度。子类提供画面（TextureView / SurfaceView）。
 */
public abstract class VideoEngine implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener, Runnable {

    /**
     * 播放容器
     */
    protected final PlayerContainer host;

    /**
     * Posts this engine's run as the progress tick on the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * MediaPlayer 已准备好
     */
    private boolean prepared = false;

    /**
     * 准备好后立即开始播放
     */
    private boolean startWanted = false;

    /**
     * 视频时长（毫秒）
     */
    private int duration = 0;

    /**
     * 设置视频地址并开始准备
     *
     * @param host 播放容器，播放器核心、状态和视图须已创建
     */
    public VideoEngine(PlayerContainer host) {
        // mediaPlayer is read through host, so host must be set first.
        this.host = host;
        // The core must not be released yet; the player is used here without a null check.
        MediaPlayer player = mediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnVideoSizeChangedListener(this);
        // A missing key yields an empty string, which setDataSource rejects; that failure is
        // caught below.
        String url = host.getAdInfo().getExtras().optString(VideoConstants.VIDEO_URL_KEY);
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // On failure the engine stays unprepared, so play only records a start wish.
            Logger.debug("video source fail:" + url + "\n" + e);
        }
    }

    /**
     * @return 播放器核心的 MediaPlayer，释放后为 null
     */
    protected final MediaPlayer mediaPlayer() {
        return host.getPlayerCore().getMediaPlayer();
    }

    /**
     * 开始播放；尚未准备好时准备好后开始
     */
    public final void play() {
        // Prepared: start now. Not yet: onPrepared starts it when startWanted is set.
        if (prepared) {
            start();
        } else {
            // Several calls before preparation still mean a single start.
            startWanted = true;
        }
    }

    private void start() {
        startWanted = false;
        MediaPlayer player = mediaPlayer();
        // Already playing: no second start and no second start event.
        if (player == null || player.isPlaying()) {
            return;
        }
        player.start();
        // 先报当前这一秒的进度（第 0 秒即视频开始），再报开始播放
        handler.removeCallbacks(this);
        // Calling run directly reports the current second at once and schedules the next tick; the
        // removal just above keeps only one pending tick, so repeated starts never run two chains.
        run();
        host.getPlayerState().notifyStart(player.getCurrentPosition() / 1000);
    }

    /**
     * 暂停播放
     */
    public final void pause() {
        // A pause before preparation also cancels a deferred start.
        startWanted = false;
        MediaPlayer player = mediaPlayer();
        // Pausing an idle or unprepared player sends no pause event.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(this);
            // Reports milliseconds, not seconds.
            host.getPlayerState().notifyPause(player.getCurrentPosition());
        }
    }

    /**
     * 设置静音
     *
     * @param muted true：静音
     */
    public final void setMuted(boolean muted) {
        MediaPlayer player = mediaPlayer();
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
            host.getPlayerState().notifyVolume(muted ? 0 : 100);
        }
    }

    /**
     * 继续播放，各引擎按自己的播放器理解参数
     */
    public abstract void continuePlay(Boolean loop);

    /**
     * 停止播放并回到开头，之后可再次播放
     */
    public final void stop() {
        startWanted = false;
        MediaPlayer player = mediaPlayer();
        // Before preparation there is nothing to rewind.
        if (player == null || !prepared) {
            return;
        }
        // The tick chain stops even if the player is already paused.
        handler.removeCallbacks(this);
        if (player.isPlaying()) {
            player.pause();
            host.getPlayerState().notifyPause(player.getCurrentPosition());
        }
        // Rewinding makes the next progress call report second 0, earlier than the last, so
        // PlayerState starts a new pass and near-end can fire again.
        player.seekTo(0);
    }

    /**
     * 全屏模式：隐藏页面的状态栏
     */
    public final void setFullScreen(boolean fullScreen) {
        Activity activity = host.getActivity();
        if (activity != null) {
            if (fullScreen) {
                // Sets or clears the window-level flag only; the DisplayController flag is left
                // unchanged.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public final boolean isPlaying() {
        MediaPlayer player = mediaPlayer();
        // false when released, unprepared, or paused.
        return player != null && prepared && player.isPlaying();
    }

    /**
     * @return 当前播放位置（毫秒）
     */
    public final int getCurrentPosition() {
        MediaPlayer player = mediaPlayer();
        // 0 before preparation, after an error, or after release.
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    /**
     * 停止进度计时；MediaPlayer 由播放器核心释放
     */
    public void release() {
        // Cancels every pending tick; the MediaPlayer itself is left to the core.
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        startWanted = false;
    }

    /**
     * 每秒一次：报进度，剩余不多时报接近结束
     */
    @Override
    public final void run() {
        MediaPlayer player = mediaPlayer();
        // A tick that finds the player stopped ends the chain without rescheduling.
        if (player == null || !player.isPlaying()) {
            return;
        }
        // e.g. 2300 ms reports second 2 and the next tick is posted after 700 ms, landing near
        // 3000 ms.
        int position = player.getCurrentPosition();
        PlayerState state = host.getPlayerState();
        state.notifyProgress(position / 1000);
        // Near-end needs a known length; remaining time is truncated to seconds, e.g. 4700 ms left
        // reports 4.
        if (duration > 0 && duration - position <= VideoConstants.NEAR_END_SECONDS * 1000) {
            state.notifyNearEnd((duration - position) / 1000);
        }
        // 对齐到下一个整秒
        handler.postDelayed(this, 1000 - position % 1000);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before anything else so start, called below, can run.
        prepared = true;
        // MediaPlayer gives -1 when the length is unknown (e.g. live streams).
        duration = mp.getDuration();
        // -1 becomes 0 here, which keeps PlayerState's near-end off.
        host.getPlayerState().notifyDuration(duration / 1000);
        // Only a play call made before preparation leads to a start here.
        if (startWanted) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // No tick may run after completion.
        handler.removeCallbacks(this);
        PlayerState state = host.getPlayerState();
        // 时长未知（-1）时报播到的位置，不能报成第 0 秒（那会算作新的一遍，再报一次开始）
        state.notifyProgress(Math.max(duration, mp.getCurrentPosition()) / 1000);
        // Tells near-end with 0 left if it has not been told in this pass.
        state.notifyNearEnd(0);
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error handled, so the player does not go on to call
        // onCompletion.
        Logger.debug("video error:" + what + "," + extra);
        handler.removeCallbacks(this);
        // Marks the engine unprepared, so pause, stop, isPlaying and getCurrentPosition treat the
        // player as not ready.
        prepared = false;
        return true;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Percent is passed through unchanged.
        host.getPlayerState().notifyBuffering(percent);
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Width and height come straight from the player, and either can be 0 while the size is
        // unknown.
        host.getDisplayController().setVideoSize(width, height);
        // The container measures itself again so the new size can be applied.
        host.requestLayout();
    }
}
