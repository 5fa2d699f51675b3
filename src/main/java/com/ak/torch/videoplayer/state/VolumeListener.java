package com.ak.torch.videoplayer.state;

/**
 * 音量变化监听
 */
public interface VolumeListener {

    /**
     * @param percent 音量占比，0 为静音，100 为最大
     */
    void onVolumeChanged(int percent);
}
