package com.ak.torch.videoplayer.state;

/**
 * 开始（或继续）播放监听
 */
public interface StartListener {

    /**
     * @param time 开始播放时所在的秒数
     */
    void onStartPlay(int time);
}
