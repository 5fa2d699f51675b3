/*
 * Engine that shows video on a TextureView it installs as the root layout's video view, and hands
 * the player a Surface once the texture is available. The base constructor has already started
 * async preparation, so the surface may arrive before or after the player is prepared.
 * continuePlay here only switches looping.
 */
package com.ak.torch.videoplayer.engine;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.ak.torch.videoplayer.container.PlayerContainer;

/**
 * 原生播放器的引擎：画面为 TextureView，可设置循环
 */
public final class NativeVideoEngine extends VideoEngine implements TextureView.SurfaceTextureListener {

    /**
     * Wraps the current SurfaceTexture; non-null only between texture available and destroyed.
     */
    private Surface surface = null;

    public NativeVideoEngine(PlayerContainer host) {
        super(host);
        // Created with the application context, not the activity.
        TextureView view = new TextureView(host.getActivity().getApplicationContext());
        view.setSurfaceTextureListener(this);
        // Registers the view on the root layout; adding it to the view tree is left to whoever
        // reads it back.
        host.getMediaLoader().getRootLayout().setVideoView(view);
    }

    /**
     * 设置是否循环播放
     */
    @Override
    public final void continuePlay(Boolean loop) {
        // No-op once the core has released the player.
        MediaPlayer player = mediaPlayer();
        if (player != null) {
            player.setLooping(loop);
        }
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A fresh Surface for each texture, freed again in onSurfaceTextureDestroyed.
        surface = new Surface(texture);
        MediaPlayer player = mediaPlayer();
        if (player != null) {
            // Skipped after release; the Surface is still kept so the destroy callback frees it.
            player.setSurface(surface);
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Detach the player first, then free the Surface it was drawing to.
        MediaPlayer player = mediaPlayer();
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
