/*
 * Declares the surface a video player container exposes. That surface is read access to its host
 * activity, ad action handler, click and close listeners, playback core and state, video engine,
 * media loader and on-screen parts such as the control bar, progress view and size adapter. It
 * also has methods to add or remove child views, request layout and bind a bridge object. The
 * interface holds no state itself, and every method is left to implementing classes.
 */
package com.ak.torch.videoplayer.container;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.action.AdActionHandler;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.videoplayer.PlayerClickListener;
import com.ak.torch.videoplayer.PlayerCloseListener;
import com.ak.torch.videoplayer.media.DisplayController;
import com.ak.torch.videoplayer.media.MediaLoader;
import com.ak.torch.videoplayer.engine.VideoEngine;
import com.ak.torch.videoplayer.core.PlayerCore;
import com.ak.torch.videoplayer.core.PlayerState;

/**
 * 播放器容器接口
 */
public interface PlayerContainer {

    Activity getActivity();

    boolean isFullScreenMode();

    DisplayController getDisplayController();

    PlayerCore getPlayerCore();

    ViewGroup.LayoutParams getLayoutParams();

    AdActionHandler getAdInfo();

    PlayerClickListener getClickListener();

    boolean hasChildren();

    void addView(View view, ViewGroup.LayoutParams params);

    void removeView(View view);

    PlaybackController getPlaybackController();

    FullScreenSwitch getFullScreenSwitch();

    VideoEngine getVideoEngine();

    PlayerState getPlayerState();

    PlayerCloseListener getCloseListener();

    MediaLoader getMediaLoader();

    ControlBar getControlBar();

    void bindBridge(BridgeObject bridge);

    void requestLayout();

    ProgressView getProgressView();

    SizeAdapter getSizeAdapter();
}
