/*
 * Twenty-one bind methods, one for each PART_* number from 0 to 20, each placing that MediaLoader
 * control into the player's root layout; bindPlayerView adds the video surface, and release is
 * also provided.
 */
package com.ak.torch.videoplayer.container;

/**
 * 控件绑定器：把 MediaLoader 里的各个控件放进播放器的根布局
 */
public interface ControlBar {

    void bindLogo();

    void bindCover();

    void bindLeftAdTag();

    void bindRightAdTag();

    void bindVolumeButton();

    void bindCloseButton();

    void bindPlayButton();

    void bindSubtitle();

    void bindTitle();

    void bindDownloadLink();

    void bindDescription();

    void bindCornerText();

    void bindAuthor();

    void bindGestureGuide();

    void bindWhiteGuide();

    void bindBlurBackground();

    void bindTopBackground();

    void bindBottomBackground();

    void bindTopColorBlock();

    void bindBottomColorBlock();

    void bindCustomView();

    /**
     * 视频画面
     */
    void bindPlayerView();

    void release();
}
