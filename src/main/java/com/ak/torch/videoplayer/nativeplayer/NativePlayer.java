/*
 * Inline ad video player that builds its collaborators in attachActivity and puts the media
 * loader's root layout on screen in initViews. It then follows layout passes to fit itself to its
 * parent's width and to start cover loading once it has a real size. Play, pause, stop, mute,
 * loop, full-screen, isPlaying and position calls are forwarded to the native video engine.
 * Resume, replay, isPrepared and setCoverImage go to the full-screen controller, display
 * controller and component replacer. Release runs once, detaches the layout listener and posts a
 * release task before handing off to the superclass.
 */
package com.ak.torch.videoplayer.nativeplayer;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ak.util.AppContext;
import com.ak.torch.action.AdActionHandler;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.videoplayer.CoverLoader;
import com.ak.torch.videoplayer.ComponentReplacer;
import com.ak.torch.videoplayer.control.AbstractPlayerView;
import com.ak.torch.videoplayer.control.FullScreenController;
import com.ak.torch.videoplayer.control.AutoSizeHelper;
import com.ak.torch.videoplayer.media.DisplayController;
import com.ak.torch.videoplayer.media.MediaLoader;
import com.ak.torch.videoplayer.engine.NativeVideoEngine;
import com.ak.torch.videoplayer.PlayPauseController;
import com.ak.torch.videoplayer.core.PlayerCore;
import com.ak.torch.videoplayer.core.PlayerState;
import com.ak.util.log.Logger;

/**
 * 原生播放器
 */
public final class NativePlayer extends AbstractPlayerView implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Set the first time the view reports a width and height both above zero; it keeps the cover
     * image request to a single call.
     */
    private boolean sizeReady;//大小是否确定好

    public NativePlayer(final Activity activity, final AdActionHandler info, final boolean isFullScreen) {
        super(activity, info, isFullScreen);
        sizeReady = false;
    }

    @Override
    public final void attachActivity(final Activity activity) {
        // Each collaborator is given this player, and initViews and bindEvents use mediaLoader and
        // progressListener from here, so this must run before them; calling it again replaces
        // every instance.
        playerCore = new PlayerCore();
        playbackController = new PlayPauseController(this);
        mediaLoader = new MediaLoader(this);
        stateHolder = new PlayerState();
        videoView = new NativeVideoEngine(this);
        eventListener = new NativeEventListener(this);
        displayController = new DisplayController();
        autoSizeHelper = new AutoSizeHelper(this);
        // Wrap-content sizing here, where the splash player uses match-parent, and false for the
        // close handler and progress listener flags where the splash player passes true.
        controller = new NativeController(this, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeHandler = new NativeCloseHandler(this, false);
        progressListener = new NativeProgressListener(this, false);
        fullScreenController = new FullScreenController(this);
        coverLoader = new CoverLoader(this);
        adCover = new ComponentReplacer(this);
    }

    @Override
    public final void initViews() {
        addView(mediaLoader.getRootLayout());
        // Registers for every layout pass; onGlobalLayout depends on this, and release removes the
        // listener again.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public final void bindEvents() {
        progressListener.bind();
    }

    @Override
    public final void resume() {
        fullScreenController.enterFullScreen();
    }

    @Override
    public final void replay() {
        fullScreenController.restore();
    }

    @Override
    public final boolean isPrepared() {
        return displayController.isFullScreen();
    }

    @Override
    public final void play() {
        videoView.play();
    }

    @Override
    public final void setMuted(boolean isMuted) {
        videoView.setMuted(isMuted);
    }

    @Override
    public final void pause() {
        videoView.pause();
    }

    @Override
    public final void setLoop(boolean isLoop) {
        // The loop flag goes straight into the engine's continuePlay.
        videoView.continuePlay(isLoop);
    }

    @Override
    public final void stop() {
        videoView.stop();
    }

    @Override
    public final void setFullScreen(boolean fullScreen) {
        videoView.setFullScreen(fullScreen);
    }

    @Override
    public final boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public final void setCoverImage(int type, Drawable drawable) {
        adCover.replace(type, drawable);
    }

    @Override
    public final int getPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public final void onGlobalLayout() {
        //非全屏时按父布局宽度调整
        if (!displayController.isFullScreen()) {
            // Parent width drives sizing only outside full screen and is reapplied on each pass. A
            // parent 1080 wide leads to adapt(1080), while a width of 0, as before the parent is
            // measured, waits for a later pass.
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                int parentWidth = parent.getWidth();
                if (parentWidth > 0) {
                    autoSizeHelper.adapt(parentWidth);
                }
            }
        }
        //大小确定好才去请求图片
        if (!sizeReady) {
            // Only the first pass with both sides above zero calls onSizeChanged. For example, a
            // 0x0 pass is skipped, and a following 1080x608 pass loads the cover once.
            int width = getWidth();
            int height = getHeight();
            if (width > 0 && height > 0) {
                sizeReady = true;
                coverLoader.onSizeChanged(width, height);
            }
        }
    }

    @Override
    public final void bindBridge(final BridgeObject bridge) {
        // The binder is not stored, so any binding is done by its constructor.
        new NativeBridgeBinder(this, bridge);
    }

    @Override
    public final void release() {
        // The flag is set first, so a second release, or one reached again during super.release,
        // returns without repeating the work.
        if (released == false) {
            released = true;
            // Stops layout callbacks so onGlobalLayout no longer touches sizing or the cover
            // loader after release.
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
            AppContext.post(new NativeReleaseTask(this));
            super.release();
            Logger.debug("NativePlayer has destroyed");
        }
    }
}
