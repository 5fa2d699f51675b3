package com.ak.torch.videoplayer.state;

/**
 * 暂停播放监听
 */
public interface PauseListener {

    /**
     * @param time 暂停时的播放位置（毫秒，广告处理器按毫秒比对视频打点）
     */
    void onPausePlay(int time);
}
