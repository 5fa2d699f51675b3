package com.ak.torch.videoplayer.nativeplayer;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.videoplayer.VideoConstants;
import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.state.BufferingListener;
import com.ak.torch.videoplayer.state.DurationListener;
import com.ak.torch.videoplayer.state.NearEndListener;
import com.ak.torch.videoplayer.state.PauseListener;
import com.ak.torch.videoplayer.state.ProgressListener;
import com.ak.torch.videoplayer.state.StartListener;
import com.ak.torch.videoplayer.state.VolumeListener;

/**
 * 把原生播放器的播放事件转给壳的事件接口（77011）；接口为空时解除绑定
 */
final class NativeBridgeBinder implements StartListener, ProgressListener, PauseListener, BufferingListener,
        VolumeListener, DurationListener, NearEndListener {

    private final BridgeObject bridge;

    NativeBridgeBinder(PlayerContainer host, BridgeObject bridge) {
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
    public final void onPausePlay(int time) {
        bridge.invoke(VideoConstants.EVENT_PAUSE, time);
    }

    @Override
    public final void onBuffering(int percent) {
        bridge.invoke(VideoConstants.EVENT_BUFFERING, percent);
    }

    @Override
    public final void onVolumeChanged(int percent) {
        bridge.invoke(VideoConstants.EVENT_VOLUME, percent);
    }

    @Override
    public final void setDuration(int duration, int expectFormat1, int expectFormat2) {
        bridge.invoke(VideoConstants.EVENT_DURATION, duration);
    }

    @Override
    public final void onNearEnd(int remainSecond) {
        bridge.invoke(VideoConstants.EVENT_NEAR_END, remainSecond);
    }
}
