package com.ak.torch.videoplayer.state;

/**
 * 接近结束监听，只在视频时长已知后回调
 */
public interface NearEndListener {

    /**
     * @param remainSecond 剩余秒数
     */
    void onNearEnd(int remainSecond);
}
