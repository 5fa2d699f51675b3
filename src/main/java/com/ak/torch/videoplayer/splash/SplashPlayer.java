/*
 * Splash-screen ad video player that builds its collaborators with match-parent and
 * splash-specific settings. It ties playback to lifecycle callbacks: a resume continues play, a
 * pause pauses the engine and a destroy releases the player. Play, pause, stop, mute, loop,
 * resume, replay and cover replacement only log a debug message with the ad unit id, and
 * isPrepared also always returns false. Only full-screen switching, isPlaying and getPosition
 * reach the video engine. Release runs once and posts a release task before handing off to the
 * superclass.
 */
package com.ak.torch.videoplayer.splash;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ak.util.AppContext;
import com.ak.torch.action.AdActionHandler;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.videoplayer.ActivityLifecycleHelper;
import com.ak.torch.videoplayer.control.AbstractPlayerView;
import com.ak.torch.videoplayer.PlayPauseController;
import com.ak.torch.videoplayer.media.DisplayController;
import com.ak.torch.videoplayer.media.MediaLoader;
import com.ak.torch.videoplayer.engine.SplashVideoEngine;
import com.ak.torch.videoplayer.nativeplayer.NativeCloseHandler;
import com.ak.torch.videoplayer.nativeplayer.NativeController;
import com.ak.torch.videoplayer.nativeplayer.NativeProgressListener;
import com.ak.torch.videoplayer.core.PlayerCore;
import com.ak.torch.videoplayer.core.PlayerState;
import com.ak.util.log.Logger;

/**
 * 开屏播放器
 */
public final class SplashPlayer extends AbstractPlayerView implements Application.ActivityLifecycleCallbacks {

    public SplashPlayer(final Activity activity, final AdActionHandler info, final boolean isFullScreen) {
        super(activity, info, isFullScreen);
    }

    @Override
    public final void attachActivity(final Activity activity) {
        playerCore = new PlayerCore();
        playbackController = new PlayPauseController(this);
        mediaLoader = new MediaLoader(this);
        stateHolder = new PlayerState();
        videoView = new SplashVideoEngine(this);
        eventListener = new SplashEventListener(this);
        displayController = new DisplayController();
        // Match-parent sizing and true flags for the close handler and progress listener set this
        // layout apart from the native player's.
        controller = new NativeController(this, ViewGroup.LayoutParams.MATCH_PARENT);
        closeHandler = new NativeCloseHandler(this, true);
        progressListener = new NativeProgressListener(this, true);
        // The lifecycle callbacks below ignore their activity argument and act on every event the
        // helper delivers to them.
        ActivityLifecycleHelper.of(activity).register(this);
    }

    @Override
    public final void initViews() {
        // Needs attachActivity first because mediaLoader is created there. No layout listener is
        // added, so there is no parent-width fitting or cover loading on layout.
        addView(mediaLoader.getRootLayout());
    }

    @Override
    public final void bindEvents() {
        progressListener.bind();
    }

    @Override
    public final void resume() {
        // Log-only; no player state changes, and the same holds for the other methods below that
        // only call Logger.debug.
        Logger.debug("invalid oparation:full\nkey:" + adData.getUnitId());
    }

    @Override
    public final void replay() {
        Logger.debug("invalid oparation:restore\nkey:" + adData.getUnitId());
    }

    @Override
    public final boolean isPrepared() {
        // Always false, so callers never see this player as prepared.
        Logger.debug("invalid oparation:isFull\nkey:" + adData.getUnitId());
        return false;
    }

    @Override
    public final void play() {
        // Playback is not started from here; continuing it is left to onActivityResumed.
        Logger.debug("invalid oparation:buffer\nkey:" + adData.getUnitId());
    }

    @Override
    public final void setMuted(boolean isMuted) {
        Logger.debug("invalid oparation:play\nkey:" + adData.getUnitId());
    }

    @Override
    public final void pause() {
        Logger.debug("invalid oparation:pause\nkey:" + adData.getUnitId());
    }

    @Override
    public final void setLoop(boolean isLoop) {
        Logger.debug("invalid oparation:continuePlay\nkey:" + adData.getUnitId());
    }

    @Override
    public final void stop() {
        Logger.debug("invalid oparation:stop\nkey:" + adData.getUnitId());
    }

    @Override
    public final void setFullScreen(boolean fullScreen) {
        // Forwarded to the engine, like isPlaying and getPosition.
        videoView.setFullScreen(fullScreen);
    }

    @Override
    public final boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public final void setCoverImage(int type, Drawable drawable) {
        // Cover images cannot be replaced on this player; there is no component replacer.
        Logger.debug("invalid oparation:replaceCompnent\nkey:" + adData.getUnitId());
    }

    @Override
    public final int getPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public final void bindBridge(final BridgeObject bridge) {
        new SplashBridgeBinder(this, bridge);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Continues playback on every resume event received, passing null where
        // NativePlayer.setLoop passes its loop flag.
        videoView.continuePlay(null);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Pauses the engine directly, since the public pause method only logs.
        videoView.pause();
    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Release is guarded, so a destroy after an explicit release does nothing more.
        release();
    }

    @Override
    public final void release() {
        // Set before any other step, so repeat calls, including one from onActivityDestroyed,
        // return at once.
        if (released == false) {
            released = true;
            AppContext.post(new SplashReleaseTask(this));
            super.release();
            Logger.debug("SplashPlayer has destroyed");
        }
    }

}
