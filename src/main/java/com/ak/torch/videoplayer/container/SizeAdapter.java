package com.ak.torch.videoplayer.container;

/**
 * 随父布局调整播放器大小
 */
public interface SizeAdapter {

    /**
     * 按父布局宽度调整播放器的宽高
     *
     * @param parentWidth 父布局宽度（像素）
     */
    void adapt(int parentWidth);

    /**
     * Frees what adapt holds; an implementation with nothing to free may leave it empty.
     */
    void release();
}
