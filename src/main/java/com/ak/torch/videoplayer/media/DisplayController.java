/*
 * Holds display state for one player: a full-screen flag and the last video size reported by the
 * engine.
 */
package com.ak.torch.videoplayer.media;

/**
 * 播放器的显示状态：是否全屏、视频画面大小
 */
public final class DisplayController {

    private boolean fullScreen = false;

    /**
     * Stays 0 until the engine's size callback fires.
     */
    private int videoWidth = 0;

    private int videoHeight = 0;

    public final boolean isFullScreen() {
        return fullScreen;
    }

    public final void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * @return 视频宽度，未知时为 0
     */
    public final int getVideoWidth() {
        return videoWidth;
    }

    public final int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Both values are stored as given, zeros included.
     */
    public final void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }
}
