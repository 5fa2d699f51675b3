package com.ak.torch.videoplayer.state;

/**
 * 跳过广告监听
 */
public interface SkipListener {

    /**
     * @param time 跳过时的播放位置（毫秒，广告处理器按毫秒比对视频打点）
     */
    void onSkip(int time);
}
