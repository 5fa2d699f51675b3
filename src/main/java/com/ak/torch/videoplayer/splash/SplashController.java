package com.ak.torch.videoplayer.splash;

import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.videoplayer.contract.LayoutHelper2;
import com.ak.torch.videoplayer.control.AbstractPlayerView;
import com.ak.torch.videoplayer.state.VolumeListener;

/**
 * 开屏播放器的布局：铺满父布局；声音按钮切换静音
 */
final class SplashController implements LayoutHelper2, VolumeListener, View.OnClickListener {

    private final AbstractPlayerView player;

    private boolean muted = false;

    SplashController(AbstractPlayerView player) {
        this.player = player;
        player.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        player.getPlayerState().addListener((VolumeListener) this);
        player.getMediaLoader().getVolumeButton().setOnClickListener(this);
    }

    @Override
    public final void onVolumeChanged(int percent) {
        muted = percent == 0;
        player.getMediaLoader().getVolumeButton().setLabel(muted ? "🔇" : "🔊");
    }

    @Override
    public final void onClick(View v) {
        player.getVideoEngine().play(!muted);
    }

    @Override
    public final void release() {
        if (player.getMediaLoader() != null) {
            player.getMediaLoader().getVolumeButton().setOnClickListener(null);
        }
    }
}
