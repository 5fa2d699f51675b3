/*
 * Turns player state events into ad reports. The constructor registers the object on the host's
 * PlayerState for eight listener interfaces and then calls init(); afterwards progress, start,
 * pause, buffering, skip and near-end events become onVideoChanged calls with fixed codes, and
 * volume changes go to updateVideoProgress. Subclasses feed touch events to recordTouch and call
 * onAdClick, which sends the last down and up points either to the host's click listener or to the
 * handler's performTouch. Each report first fetches host.getAdInfo() and does nothing when it is
 * null, as it is after the player is released.
 */
package com.ak.torch.videoplayer.control;

import android.app.Activity;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.ak.util.log.Logger;
import com.ak.torch.action.AdActionHandler;
import com.ak.torch.videoplayer.PlayerClickListener;
import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.contract.PlayerEventListener;
import com.ak.torch.videoplayer.state.BufferingListener;
import com.ak.torch.videoplayer.state.DurationListener;
import com.ak.torch.videoplayer.state.NearEndListener;
import com.ak.torch.videoplayer.state.PauseListener;
import com.ak.torch.videoplayer.core.PlayerState;
import com.ak.torch.videoplayer.state.ProgressListener;
import com.ak.torch.videoplayer.state.SkipListener;
import com.ak.torch.videoplayer.state.StartListener;
import com.ak.torch.videoplayer.state.VolumeListener;

/**
 * Describe:回调处理器 <br>
 */
public abstract class BasePlayerController
        implements PlayerEventListener, ProgressListener, VolumeListener,
        BufferingListener, StartListener, PauseListener, SkipListener, NearEndListener, DurationListener {
    /**
     * 播放容器
     */
    protected PlayerContainer host = null;
    /**
     * 按下坐标
     */
    private Point downPoint = null;
    /**
     * 离开坐标
     */
    private Point upPoint = null;
    /**
     * 视频时长
     */
    private int durationSec = 0;

    /**
     * 播放控制器
     *
     * @param host 播放容器
     */
    public BasePlayerController(PlayerContainer host) {
        this.host = host;

        // 事件绑定
        PlayerState playerState = this.host.getPlayerState();
        // Each cast selects the addListener overload for one interface; host.getPlayerState() must
        // be non-null here or construction throws.
        playerState.addListener((BufferingListener) this);
        playerState.addListener((VolumeListener) this);
        playerState.addListener((StartListener) this);
        playerState.addListener((ProgressListener) this);
        playerState.addListener((NearEndListener) this);
        playerState.addListener((PauseListener) this);
        playerState.addListener((SkipListener) this);
        playerState.addListener((DurationListener) this);

        // 初始化广告行为
        init();
    }

    /**
     * 初始化广告行为
     */
    protected abstract void init();

    /**
     * 上报展示
     */
    public final void reportShow() {
        // 依据播放控制器来表示
        AdActionHandler adActionHandler = host.getAdInfo();
        if (adActionHandler != null) {
            adActionHandler.updateView(getAdView(), false, 0);
        }
    }

    /**
     * 获取播放控件
     *
     * @return 播放控制器
     */
    private View getAdView() {
        // The media loader's root layout is the view passed to updateView and onVideoChanged; a
        // null media loader throws here.
        return host.getMediaLoader().getRootLayout();
    }

    /**
     * 回调播放开始
     *
     * @param time 开始播放时间
     */
    private void reportPlayState(int time) {
        // 依据播放控制器来表示
        AdActionHandler adActionHandler = host.getAdInfo();

        // 上报播放
        if (adActionHandler != null) {
            // Code 83 carries the playback time; onStartPlay and non-zero progress ticks both
            // report through here.
            adActionHandler.onVideoChanged(83, time, 0);
        }
    }

    /**
     * 回调暂停播放
     *
     * @param time 暂停播放时间
     */
    private void reportPauseState(int time) {
        // 依据播放控制器来表示
        AdActionHandler adActionHandler = host.getAdInfo();

        // 上报播放
        if (adActionHandler != null) {
            adActionHandler.onVideoChanged(84, time, 0);
        }
    }

    /**
     * 视频总时长回调
     *
     * @param duration 总时长
     */
    @Override
    public final void setDuration(int duration, int minutes, int seconds) {
        // Only the total is kept and the minutes and seconds are ignored; it starts at 0, so
        // onNearEnd reports nothing until this has been called.
        durationSec = duration;
    }

    /**
     * 视频当前时间回调
     *
     * @param currentSecond 当前时间
     */
    @Override
    public void onProgress(int currentSecond) {
        // Second 0 is reported with code 81 and the ad view; any other second goes out as a play
        // report, so onProgress(5) becomes onVideoChanged(83, 5, 0).
        if (currentSecond == 0) {
            AdActionHandler adActionHandler = host.getAdInfo();
            if (adActionHandler != null) {
                adActionHandler.onVideoChanged(getAdView(), 81, 0, 0);
            }
        } else {
            reportPlayState(currentSecond);
        }
    }

    /**
     * 当前音量
     *
     * @param percent 音量占比
     */
    @Override
    public final void onVolumeChanged(int percent) {
        // 依据播放控制器来表示
        AdActionHandler adActionHandler = host.getAdInfo();
        if (adActionHandler != null) {
            // The volume percent is passed on to updateVideoProgress as it is.
            adActionHandler.updateVideoProgress(percent);
        }
    }

    /**
     * 缓冲进度回调
     */
    @Override
    public final void onBuffering(int percent) {
        // 依据播放控制器来表示
        AdActionHandler adActionHandler = host.getAdInfo();

        // 上报播放
        if (adActionHandler != null) {
            // The buffering percent travels in the time argument of onVideoChanged with code 82.
            adActionHandler.onVideoChanged(82, percent, 0);
        }
    }

    /**
     * 开始播放，上报播放
     *
     * @param time 开始播放时间
     */
    @Override
    public final void onStartPlay(int time) {
        reportPlayState(time);
    }

    /**
     * 暂停播放，上报暂停
     *
     * @param time 暂停播放时间
     */
    @Override
    public final void onPausePlay(int time) {
        reportPauseState(time);
    }

    /**
     * 跳过广告，上报跳过回调。
     *
     * @param time 跳过时间
     */
    @Override
    public final void onSkip(int time) {
        // 依据播放控制器来表示
        AdActionHandler adActionHandler = host.getAdInfo();
        if (adActionHandler != null) {
            // Unlike the start and pause reports, the skip report also passes the ad view.
            adActionHandler.onVideoChanged(getAdView(), 85, time, 0);
        }
    }

    /**
     * 恢复默认状态
     */
    @Override
    public void onReset() {
    }

    /**
     * 接近结束回调
     *
     * @param remainSecond 剩余时长
     */
    @Override
    public final void onNearEnd(int remainSecond) {
        // Reports only while the remaining time is below the stored duration: with durationSec 15,
        // onNearEnd(3) sends onVideoChanged(84, 3, 0), while onNearEnd(20) sends nothing.
        if (remainSecond < durationSec)
        {
            reportPauseState(remainSecond);
        }
    }

    /**
     * 触摸事件处理
     *
     * @param event 触摸事件
     * @return 是否拦截本次点击
     */
    protected final boolean recordTouch(MotionEvent event) {
        // Coordinates are truncated to int and kept until the next down or up event, so a later
        // click reuses the most recent gesture; both stay null until the first touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 获取按下坐标位置
            downPoint = new Point((int) event.getX(), (int) event.getY());

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // 获取离开坐标位置
            upPoint = new Point((int) event.getX(), (int) event.getY());

        }

        // Always returns false, so the caller never treats the touch as intercepted.
        return false;
    }

    /**
     * 处理点击
     *
     * @param view 点击的View
     */
    protected final void onAdClick(View view) {
        // 依据播放控制器来表示
        Activity activity = host.getActivity();
        // Without an activity or ad handler the click is dropped; both are null after the player
        // is released.
        if (activity != null) {
            AdActionHandler adActionHandler = host.getAdInfo();
            if (adActionHandler != null) {
                PlayerClickListener clickCallBack = host.getClickListener();
                if (clickCallBack != null) { // 如果提供点击回调
                    // When a click listener is set, the SDK's performTouch is skipped and the unit
                    // id, view and recorded points are handed to the listener instead.
                    clickCallBack.onAdClick(adActionHandler.getUnitId(), activity, view,
                            downPoint, upPoint);
                    Logger.debug("Player ad click:hooked\nkey:" + adActionHandler.getUnitId()
                            + "\nactivity:" + activity
                            + "\nview:" + view
                            + "\ndownPoint:" + downPoint
                            + "\nupPoint:" + upPoint);
                } else { // SDK处理点击
                    // 依据播放控制器来表示
                    AdActionHandler adHandler = host.getAdInfo();
                    if (adHandler != null) {
                        adHandler.performTouch(activity, view,
                                downPoint, upPoint);
                    }
                    Logger.debug("Player ad click:unhooked\nkey:" + adActionHandler.getUnitId()
                            + "\nactivity:" + activity
                            + "\nview:" + view
                            + "\ndownPoint:" + downPoint
                            + "\nupPoint:" + upPoint);
                }
                // The handler is released once the click has been dispatched to either path.
                adActionHandler.release();
            }
        }
    }
}
