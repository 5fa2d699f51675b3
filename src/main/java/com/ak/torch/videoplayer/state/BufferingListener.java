package com.ak.torch.videoplayer.state;

/**
 * 缓冲进度监听
 */
public interface BufferingListener {

    /**
     * @param percent 已缓冲的百分比
     */
    void onBuffering(int percent);
}
