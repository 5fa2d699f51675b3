/*
 * Base RelativeLayout for the ad video players: it holds the ad handler, the host Activity and the
 * parts that make up a player (core, controllers, media loader, engine, state, helpers, cover
 * loader) and exposes them through the PlayerContainer getters. Subclasses create these parts in
 * initViews and wire them in bindEvents, which the constructor calls after attachActivity.
 * release() shuts the parts down and then nulls the activity and ad handler, which is why callers
 * such as CoverLoader and BasePlayerController null-check getAdInfo and getActivity. Playback
 * commands and state queries are left abstract.
 */
package com.ak.torch.videoplayer.control;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.ak.torch.action.AdActionHandler;
import com.ak.torch.videoplayer.CoverLoader;
import com.ak.torch.videoplayer.PlayerCloseListener;
import com.ak.torch.videoplayer.PlayerClickListener;
import com.ak.torch.videoplayer.VideoCover;
import com.ak.torch.videoplayer.container.ControlBar;
import com.ak.torch.videoplayer.container.SizeAdapter;
import com.ak.torch.videoplayer.contract.PlayerLayoutHelper;
import com.ak.torch.videoplayer.container.PlaybackController;
import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.contract.PlayerEventListener;
import com.ak.torch.videoplayer.container.ProgressView;
import com.ak.torch.videoplayer.container.FullScreenSwitch;
import com.ak.torch.videoplayer.media.DisplayController;
import com.ak.torch.videoplayer.media.MediaLoader;
import com.ak.torch.videoplayer.engine.VideoEngine;
import com.ak.torch.videoplayer.core.PlayerCore;
import com.ak.torch.videoplayer.core.PlayerState;

/**
 * 播放控制器抽象类
 */
public abstract class AbstractPlayerView extends
        RelativeLayout implements PlayerContainer {

    /**
     * 广告信息
     */
    protected AdActionHandler adData = null;

    /**
     * 媒体播放监听
     */
    protected PlayerEventListener eventListener = null;

    /**
     * 当前页面
     */
    private Activity activity = null;

    /**
     * 播放器核心控件
     */
    protected PlayerCore playerCore = null;

    /**
     * 播放控制器
     */
    protected PlaybackController playbackController = null;

    /**
     * 视频本身的数据
     */
    protected MediaLoader mediaLoader = null;

    /**
     * 播放器的显示对象
     */
    protected DisplayController displayController = null;

    /**
     * 播放器
     */
    protected VideoEngine videoView = null;

    /**
     * 播放器状态
     */
    protected PlayerState stateHolder = null;

    /**
     * 随父布局调整播放器大小
     */
    protected SizeAdapter autoSizeHelper = null;

    /**
     * 视频封面
     */
    protected VideoCover adCover = null;

    /**
     * 处理封面获取逻辑，包含视频帧获取、图片下载缓存、本地图片解析。
     */
    protected CoverLoader coverLoader = null;

    /**
     * 布局辅助器
     */
    protected PlayerLayoutHelper controller = null;

    /**
     * 控件绑定器
     */
    protected ControlBar closeHandler = null;

    /**
     * 进度监听器
     */
    protected ProgressView progressListener = null;

    /**
     * 数据保持器
     */
    protected FullScreenSwitch fullScreenController = null;

    /**
     * 点击监听
     */
    private PlayerClickListener clickListener = null;

    /**
     * 关闭监听
     */
    private PlayerCloseListener closeListener = null;

    /**
     * 已销毁
     */
    protected boolean released = false;

    /**
     * 全屏模式标识
     */
    private boolean fullScreenMode = true;

    /**
     * view初始化
     *
     * @param activity       页面
     * @param actionHandler  广告数据
     * @param isFullScreen   是否全屏模式
     */
    public AbstractPlayerView(Activity activity, AdActionHandler actionHandler, boolean isFullScreen) {
        // The view is built on the application context rather than the activity, so the activity
        // is kept in its own field and dropped separately in release().
        super(activity.getApplicationContext());
        this.activity = activity;
        // adData and activity are set before the hooks run, so attachActivity, initViews and
        // bindEvents can already read getAdInfo() and getActivity(); the hooks run from this
        // constructor before a subclass's own field initializers, so they must not depend on those
        // fields.
        adData = actionHandler;
        // fullScreenMode is private and assigned only here, so isFullScreenMode reports this
        // constructor value for the life of the view; a subclass's setFullScreen cannot change it.
        fullScreenMode = isFullScreen;

        // 绑定Activity
        attachActivity(activity);

        // 初始化数据
        initViews();

        // 绑定事件
        bindEvents();
    }

    /**
     * 销毁播放器
     */
    public void release() {
        // The cover loader is released first so its bitmap is recycled, then the helpers and
        // controllers, then the player core, media loader, engine and state; each part is
        // null-checked, so a player built without some parts still releases the rest.
        if (coverLoader != null) {
            coverLoader.release();
        }

        if (autoSizeHelper != null) {
            autoSizeHelper.release();
        }

        if (fullScreenController != null) {
            fullScreenController.release();
        }

        if (progressListener != null) {
            progressListener.release();
        }

        if (closeHandler != null) {
            closeHandler.release();
        }

        if (controller != null) {
            controller.release();
        }

        if (playbackController != null) {
            playbackController.release();
        }

        if (playerCore != null) {
            playerCore.release();
        }

        if (mediaLoader != null) {
            mediaLoader.release();
        }

        if (videoView != null) {
            videoView.release();
        }

        if (stateHolder != null) {
            stateHolder.release();
        }

        // The event listener is told to reset only after all parts have been released.
        if (eventListener != null) {
            eventListener.onReset();
        }

        // Nulling these last makes getAdInfo and getActivity return null after release, while the
        // part getters still return the released parts because their fields are kept.
        activity = null;
        adData = null;
    }

    /************初始化**************/

    /**
     * 绑定Activity
     *
     * @param activity 页面
     */
    public abstract void attachActivity(Activity activity);

    /**
     * 初始化视图，在{@link AbstractPlayerView#AbstractPlayerView(Activity, AdActionHandler, boolean)}中调用
     */
    public abstract void initViews();

    /**
     * 绑定事件
     */
    public abstract void bindEvents();

    /************生命周期**************/

    /**
     * 获取广告数据，如果销毁，肯定为空，请注意判空操作
     *
     * @return 广告数据实体
     */
    @Override
    public final AdActionHandler getAdInfo() {
        return adData;
    }

    /**
     * 获取当前页面，如果销毁，肯定为空，请注意判空操作
     *
     * @return 当前正在用户操作的Activity
     */
    @Override
    public final Activity getActivity() {
        return activity;
    }

    /**
     * 开始播放
     */
    public abstract void play();

    /**
     * 暂停视频
     */
    public abstract void pause();

    /**
     * 停止播放
     */
    public abstract void stop();

    /**
     * 恢复播放
     */
    public abstract void resume();

    /**
     * 重新播放
     */
    public abstract void replay();

    /**************视频状态get***************/

    /**
     * 是否含有子控件
     *
     * @return true：含有子控件
     */
    @Override
    public final boolean hasChildren() {
        // True once any child view has been added to this layout.
        return this.getChildCount() != 0;
    }

    /**
     * 是否全屏模式
     *
     * @return 全屏模式标识
     */
    @Override
    public final boolean isFullScreenMode() {
        return fullScreenMode;
    }

    /**
     * 是否正在播放中
     *
     * @return true：正在播放
     */
    public abstract boolean isPlaying();

    /**
     * 获取视频播放进度
     *
     * @return 进度
     */
    public abstract int getPosition();

    /**
     * 视频是否准备完毕
     *
     * @return 是否准备完毕
     */
    public abstract boolean isPrepared();

    /**************动画设置****************/

    /**
     * 设置封面图片
     *
     * @param index 图片类型
     * @param image 图片
     */
    public abstract void setCoverImage(int index, Drawable image);

    /**
     * 是否静音
     *
     * @param muted 静音标识
     */
    public abstract void setMuted(boolean muted);

    /**
     * 是否循环
     *
     * @param loop 循环标识
     */
    public abstract void setLoop(boolean loop);

    /**
     * 设置是否为全屏模式
     *
     * @param fullScreen 全屏标识
     */
    public abstract void setFullScreen(boolean fullScreen);

    /**************控制状态get***************/

    /**
     * 获取广告播放器的核心控件
     *
     * @return 广告播放器的核心控件
     */
    @Override
    public final PlayerCore getPlayerCore() {
        // The part getters return whatever the subclass assigned, or null if that part was never
        // created.
        return playerCore;
    }

    /**
     * 播放、暂停控制区域
     *
     * @return 播放、暂停控制
     */
    @Override
    public final PlaybackController getPlaybackController() {
        return playbackController;
    }

    /**
     * 获取广告播放器呈现的子条目
     *
     * @return 所有呈现的子条目
     */
    @Override
    public final MediaLoader getMediaLoader() {
        // DefaultControlBinder and CoverLoader dereference this without a null check, so the media
        // loader must exist before they bind views or show a cover.
        return mediaLoader;
    }

    /**
     * 视频之外的子条目
     *
     * @return 显示控制器
     */
    @Override
    public final DisplayController getDisplayController() {
        return displayController;
    }

    /**
     * 获取广告播放器的视频区域
     *
     * @return 广告播放器的视频区域
     */
    @Override
    public final VideoEngine getVideoEngine() {
        return videoView;
    }

    /**
     * 获取广告的播放状态
     *
     * @return 视频播放状态
     */
    @Override
    public final PlayerState getPlayerState() {
        // BasePlayerController registers its listeners on this PlayerState in its constructor, so
        // the state must be created before any controller is built.
        return stateHolder;
    }

    /**
     * 获取控件绑定器
     *
     * @return 控件绑定器
     */
    @Override
    public final ControlBar getControlBar() {
        return closeHandler;
    }

    /**
     * 视频播放进度监听
     *
     * @return 视频播放进度监听
     */
    @Override
    public final ProgressView getProgressView() {
        return progressListener;
    }

    /**
     * 数据保持器获取
     *
     * @return 数据保持器
     */
    @Override
    public final FullScreenSwitch getFullScreenSwitch() {
        return fullScreenController;
    }

    /**
     * 获取随父布局调整播放器大小的辅助器
     */
    @Override
    public final SizeAdapter getSizeAdapter() {
        return autoSizeHelper;
    }

    /**************绑定事件***************/

    /**
     * 点击监听
     *
     * @param listener 点击监听
     */
    public final void setClickListener(PlayerClickListener listener) {
        // Read by BasePlayerController.onAdClick, which uses it instead of the SDK's own touch
        // handling when it is set; PlayerProxy passes null to clear it.
        this.clickListener = listener;
    }

    /**
     * 获取点击监听
     *
     * @return 点击监听
     */
    @Override
    public final PlayerClickListener getClickListener() {
        return clickListener;
    }

    /**
     * 关闭监听
     *
     * @param listener 关闭监听
     */
    public final void setCloseListener(PlayerCloseListener listener) {
        // Set or cleared by PlayerProxy; this class only hands it back through getCloseListener.
        this.closeListener = listener;
    }

    /**
     * 获取关闭监听
     *
     * @return 关闭监听
     */
    @Override
    public final PlayerCloseListener getCloseListener() {
        return closeListener;
    }
}
