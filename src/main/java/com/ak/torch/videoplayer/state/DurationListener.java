package com.ak.torch.videoplayer.state;

/**
 * 视频时长监听，视频准备好后回调一次
 */
public interface DurationListener {

    /**
     * @param duration      总时长（秒）
     * @param minutes       按 分:秒 显示时的分
     * @param seconds       按 分:秒 显示时的秒
     */
    void setDuration(int duration, int minutes, int seconds);
}
