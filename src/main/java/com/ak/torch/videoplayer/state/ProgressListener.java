package com.ak.torch.videoplayer.state;

/**
 * 播放进度监听：每播放一秒回调一次
 */
public interface ProgressListener {

    /**
     * @param currentSecond 当前播放到的秒数，从 0 开始
     */
    void onProgress(int currentSecond);
}
