/*
 * Sets the player's layout size and keeps the volume button's mute state. A click asks the engine
 * to set the opposite of the current state; the engine reports the new volume through PlayerState,
 * and onVolumeChanged then updates the flag and the button label, so state always follows the
 * engine's report.
 */
package com.ak.torch.videoplayer.nativeplayer;

import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.videoplayer.contract.PlayerLayoutHelper;
import com.ak.torch.videoplayer.control.AbstractPlayerView;
import com.ak.torch.videoplayer.state.VolumeListener;

/**
 * 播放器的布局：宽度随父布局，高度按 height（原生播放器 WRAP_CONTENT，再由 AutoSizeHelper 按宽高比调整；
 * 开屏播放器 MATCH_PARENT 铺满）；声音按钮切换静音
 */
public final class NativeController implements PlayerLayoutHelper, VolumeListener, View.OnClickListener {

    private final AbstractPlayerView player;

    /**
     * Mirrors the last volume report, not the click; it starts unmuted.
     */
    private boolean muted = false;

    public NativeController(AbstractPlayerView player, int height) {
        this.player = player;
        // Width always matches the parent; height is passed in, e.g. WRAP_CONTENT or MATCH_PARENT.
        player.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // The cast picks the VolumeListener overload of addListener.
        player.getPlayerState().addListener((VolumeListener) this);
        player.getMediaLoader().getVolumeButton().setOnClickListener(this);
    }

    @Override
    public final void onVolumeChanged(int percent) {
        // Only 0 counts as muted; any other percent means sound on.
        muted = percent == 0;
        player.getMediaLoader().getVolumeButton().setLabel(muted ? "🔇" : "🔊");
    }

    @Override
    public final void onClick(View v) {
        // With the player released, setMuted does nothing and sends no report, so the flag and
        // label stay unchanged.
        player.getVideoEngine().setMuted(!muted);
    }

    @Override
    public final void release() {
        // The listener added to PlayerState stays registered until PlayerState.release clears it.
        player.getMediaLoader().getVolumeButton().setOnClickListener(null);
    }
}
