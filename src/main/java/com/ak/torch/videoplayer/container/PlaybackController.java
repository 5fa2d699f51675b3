/*
 * A two-step lifecycle: bind once the parts exist, then release.
 */
package com.ak.torch.videoplayer.container;

/**
 * 播放、暂停控制区域
 */
public interface PlaybackController {

    /**
     * 播放器各部分都创建好后绑定事件
     */
    void bind();

    void release();
}
