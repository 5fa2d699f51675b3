/*
 * Shares PlaybackController's bind-then-release pair, with bind called once.
 */
package com.ak.torch.videoplayer.container;

/**
 * 进度监听器：绑定播放器的控件与事件，并把进度显示出来
 */
public interface ProgressView {

    /**
     * 绑定控件与事件，播放器创建完毕时调用一次
     */
    void bind();

    void release();
}
