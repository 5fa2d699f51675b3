package com.ak.torch.videoplayer.contract;

/**
 * 布局辅助器：摆放播放器并处理布局上的按钮
 */
public interface PlayerLayoutHelper {

    /**
     * 释放资源
     */
    void release();
}
