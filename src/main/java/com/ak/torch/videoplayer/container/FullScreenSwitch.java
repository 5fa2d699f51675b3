/*
 * Three calls: go full screen, restore the saved position, and release.
 */
package com.ak.torch.videoplayer.container;

/**
 * 数据保持器：全屏时保存播放器原来的位置，退出全屏时放回去
 */
public interface FullScreenSwitch {

    /**
     * 进入全屏
     */
    void enterFullScreen();

    /**
     * 退出全屏，放回原来的位置
     */
    void restore();

    void release();
}
