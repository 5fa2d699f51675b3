/*
 * Binds the player's widgets in stacking order and keeps the progress label current. bind
 * registers this object with PlayerState for duration and per-second progress callbacks.
 * setDuration stores the total seconds, and onProgress redraws either a skip countdown on the
 * close button or the elapsed/total text in the corner. The skip flag is fixed at construction; it
 * picks between those two modes and also leaves out the play button.
 */
package com.ak.torch.videoplayer.nativeplayer;

import com.ak.torch.videoplayer.container.ControlBar;
import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.container.ProgressView;
import com.ak.torch.videoplayer.core.PlayerState;
import com.ak.torch.videoplayer.state.DurationListener;
import com.ak.torch.videoplayer.state.ProgressListener;

import java.util.Locale;

/**
 * 播放器的进度监听：绑定控件和播放控制区域。原生播放器绑定播放按钮，角落文字显示 已播/总时长；
 * 开屏播放器没有播放按钮，关闭按钮是跳过按钮，显示倒计时
 */
public final class NativeProgressListener implements ProgressView, ProgressListener, DurationListener {

    private final PlayerContainer host;

    /**
     * 是否开屏播放器（关闭按钮即跳过）
     */
    private final boolean skip;

    /**
     * 总时长（秒）
     */
    private int duration = 0;

    public NativeProgressListener(PlayerContainer host, boolean skip) {
        this.host = host;
        this.skip = skip;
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
        if (!skip) {
            bar.bindPlayButton();
        }
        bar.bindVolumeButton();
        bar.bindCloseButton();
        // The playback controller binds after the widgets, and this object subscribes to state
        // last. The casts pick which addListener overload to use, since this class implements both
        // listener types.
        host.getPlaybackController().bind();
        PlayerState state = host.getPlayerState();
        state.addListener((ProgressListener) this);
        state.addListener((DurationListener) this);
    }

    @Override
    public final void setDuration(int duration, int minutes, int seconds) {
        // Stored so onProgress can work out the remaining or total time; until this is called it
        // stays 0.
        this.duration = duration;
        if (skip) {
            host.getMediaLoader().getCloseButton().setLabel("跳过 " + duration);
        }
    }

    @Override
    public final void onProgress(int currentSecond) {
        if (skip) {
            // Remaining seconds, clamped at 0 so the countdown never goes negative. With duration
            // 15, second 3 shows 12 and second 20 shows 0.
            host.getMediaLoader().getCloseButton().setLabel("跳过 " + Math.max(duration - currentSecond, 0));
        } else {
            // Elapsed and total time are each split into zero-padded minutes and seconds, so
            // second 75 of 200 gives 01:15/03:20. Locale.US keeps the digits ASCII whatever the
            // device locale is.
            host.getMediaLoader().getCornerText().setLabel(String.format(Locale.US, "%02d:%02d/%02d:%02d",
                    currentSecond / 60, currentSecond % 60, duration / 60, duration % 60));
        }
    }

    /**
     * 监听随 PlayerState 一起释放
     */
    @Override
    public final void release() {
    }
}
