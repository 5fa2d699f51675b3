/*
 * Forwards player state events to a bridge object. Each callback calls bridge.invoke with an event
 * constant from VideoConstants and its single integer argument. The constructor registers this
 * object as the PlayerState binder when a bridge is given, and sets the binder to null otherwise.
 */
package com.ak.torch.videoplayer.splash;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.videoplayer.VideoConstants;
import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.state.DurationListener;
import com.ak.torch.videoplayer.state.NearEndListener;
import com.ak.torch.videoplayer.state.ProgressListener;
import com.ak.torch.videoplayer.state.SkipListener;
import com.ak.torch.videoplayer.state.StartListener;

/**
 * 把开屏播放器的播放事件转给壳的事件接口（77011）；接口为空时解除绑定。
 * 原生播放器的绑定器在此之上另转暂停、缓冲和音量
 */
public class SplashBridgeBinder implements StartListener, ProgressListener, DurationListener, NearEndListener,
        SkipListener {

    /**
     * Visible to subclasses, which can send further events through the same bridge.
     */
    protected final BridgeObject bridge;

    protected SplashBridgeBinder(PlayerContainer host, BridgeObject bridge) {
        this.bridge = bridge;
        host.getPlayerState().setBinder(bridge != null ? this : null);
    }

    @Override
    public final void onStartPlay(int time) {
        bridge.invoke(VideoConstants.EVENT_START, time);
    }

    @Override
    public final void onProgress(int currentSecond) {
        bridge.invoke(VideoConstants.EVENT_PROGRESS, currentSecond);
    }

    @Override
    public final void setDuration(int duration, int minutes, int seconds) {
        // Only the total seconds are sent; the minutes and seconds split is dropped.
        bridge.invoke(VideoConstants.EVENT_DURATION, duration);
    }

    @Override
    public final void onNearEnd(int remainSecond) {
        bridge.invoke(VideoConstants.EVENT_NEAR_END, remainSecond);
    }

    @Override
    public final void onSkip(int time) {
        bridge.invoke(VideoConstants.EVENT_SKIP, time);
    }
}
