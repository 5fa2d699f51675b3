/*
 * Listener that turns pause, buffering and volume events into bridge calls, each with a fixed
 * event constant and the event value. Passed to PlayerState.setBinder, it is registered in those
 * three lists, plus any its superclass's interfaces add.
 */
package com.ak.torch.videoplayer.nativeplayer;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.videoplayer.VideoConstants;
import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.splash.SplashBridgeBinder;
import com.ak.torch.videoplayer.state.BufferingListener;
import com.ak.torch.videoplayer.state.PauseListener;
import com.ak.torch.videoplayer.state.VolumeListener;

/**
 * 把原生播放器的播放事件转给壳的事件接口（77011）：开屏播放器转的那些，另加暂停、缓冲和音量
 */
final class NativeBridgeBinder extends SplashBridgeBinder implements PauseListener, BufferingListener, VolumeListener {

    /**
     * The bridge object is kept by the superclass and used by every callback here.
     */
    NativeBridgeBinder(PlayerContainer host, BridgeObject bridge) {
        super(host, bridge);
    }

    @Override
    public final void onPausePlay(int time) {
        // time is the pause position in milliseconds, as sent by notifyPause.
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
}
