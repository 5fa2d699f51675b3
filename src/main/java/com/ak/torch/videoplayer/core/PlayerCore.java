/*
 * Owns one MediaPlayer, created with the object; the engines take it through getMediaPlayer, and
 * release frees it once and then leaves null.
 */
package com.ak.torch.videoplayer.core;

import android.media.MediaPlayer;

/**
 * 播放器核心：持有系统的 MediaPlayer，视频引擎通过它播放
 */
public final class PlayerCore {

    /**
     * 释放后为空
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * @return 播放用的 MediaPlayer，释放后为 null
     */
    public final MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * 释放 MediaPlayer
     */
    public final void release() {
        if (mediaPlayer != null) {
            // A second release call finds null and does nothing.
            mediaPlayer.release();
            // Dropping the reference is what callers test for: every engine method null-checks
            // getMediaPlayer before use.
            mediaPlayer = null;
        }
    }
}
