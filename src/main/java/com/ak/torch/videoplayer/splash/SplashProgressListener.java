package com.ak.torch.videoplayer.splash;

import com.ak.torch.videoplayer.container.ControlBar;
import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.container.ProgressView;
import com.ak.torch.videoplayer.core.PlayerState;
import com.ak.torch.videoplayer.state.DurationListener;
import com.ak.torch.videoplayer.state.ProgressListener;

/**
 * 开屏播放器的进度监听：绑定控件（没有播放按钮）和播放控制区域，跳过按钮显示倒计时
 */
final class SplashProgressListener implements ProgressView, ProgressListener, DurationListener {

    private final PlayerContainer host;

    /**
     * 总时长（秒）
     */
    private int duration = 0;

    SplashProgressListener(PlayerContainer host) {
        this.host = host;
    }

    @Override
    public final void bind() {
        // 绑定顺序即叠放顺序：背景、画面、封面在下，文字和按钮在上
        ControlBar bar = host.getControlBar();
        bar.bindBlurBackground();
        bar.bindTopBackground();
        bar.bindBottomBackground();
        bar.bindTopColorBlock();
        bar.bindBottomColorBlock();
        bar.bindPlayerView();
        bar.bindCover();
        bar.bindCustomView();
        bar.bindLogo();
        bar.bindLeftAdTag();
        bar.bindRightAdTag();
        bar.bindTitle();
        bar.bindSubtitle();
        bar.bindAuthor();
        bar.bindDescription();
        bar.bindDownloadLink();
        bar.bindCornerText();
        bar.bindGestureGuide();
        bar.bindWhiteGuide();
        bar.bindVolumeButton();
        bar.bindCloseButton();
        host.getPlaybackController().bind();
        PlayerState state = host.getPlayerState();
        state.addListener((ProgressListener) this);
        state.addListener((DurationListener) this);
    }

    @Override
    public final void setDuration(int duration, int expectFormat1, int expectFormat2) {
        this.duration = duration;
        host.getMediaLoader().getCloseButton().setLabel("跳过 " + duration);
    }

    @Override
    public final void onProgress(int currentSecond) {
        host.getMediaLoader().getCloseButton().setLabel("跳过 " + Math.max(duration - currentSecond, 0));
    }

    /**
     * 监听随 PlayerState 一起释放
     */
    @Override
    public final void release() {
    }
}
