/*
 * Keeps one listener list per event type and fans engine events out to them. The engine calls the
 * notify methods; progress is cut to whole seconds, gaps filled in and repeats dropped, and
 * near-end is told at most once per pass. Duration is recorded by notifyDuration and gates
 * notifyNearEnd. A binder object is attached by setBinder, which registers it under every listener
 * interface it implements and unregisters the previous one from all lists.
 */
package com.ak.torch.videoplayer.core;

import com.ak.torch.videoplayer.state.BufferingListener;
import com.ak.torch.videoplayer.state.DurationListener;
import com.ak.torch.videoplayer.state.NearEndListener;
import com.ak.torch.videoplayer.state.PauseListener;
import com.ak.torch.videoplayer.state.ProgressListener;
import com.ak.torch.videoplayer.state.SkipListener;
import com.ak.torch.videoplayer.state.StartListener;
import com.ak.torch.videoplayer.state.VolumeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器状态：保存各类监听，并把视频引擎的播放事件告诉它们。
 * 每一秒的进度只告诉一次；接近结束只在时长已知后告诉，每一遍播放一次。
 */
public final class PlayerState {

    /**
     * Every list is iterated through a copy in its notify method, so a listener may add listeners
     * or swap the binder while being notified.
     */
    private final List<BufferingListener> bufferingListeners = new ArrayList<>();
    private final List<VolumeListener> volumeListeners = new ArrayList<>();
    private final List<StartListener> startListeners = new ArrayList<>();
    private final List<ProgressListener> progressListeners = new ArrayList<>();
    private final List<NearEndListener> nearEndListeners = new ArrayList<>();
    private final List<PauseListener> pauseListeners = new ArrayList<>();
    private final List<SkipListener> skipListeners = new ArrayList<>();
    private final List<DurationListener> durationListeners = new ArrayList<>();

    /**
     * 壳的事件接口绑定器，同一时间只有一个
     */
    private Object binder = null;

    /**
     * 视频时长（秒），0 表示未知
     */
    private int duration = 0;

    /**
     * 上一次告诉的进度秒数
     */
    private int lastSecond = -1;

    /**
     * 本遍播放是否已告诉接近结束
     */
    private boolean nearEndTold = false;

    /**
     * Adding the same listener twice makes it receive each event twice; nothing filters
     * duplicates.
     */
    public final void addListener(BufferingListener listener) {
        bufferingListeners.add(listener);
    }

    public final void addListener(VolumeListener listener) {
        volumeListeners.add(listener);
    }

    public final void addListener(StartListener listener) {
        startListeners.add(listener);
    }

    public final void addListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public final void addListener(NearEndListener listener) {
        nearEndListeners.add(listener);
    }

    public final void addListener(PauseListener listener) {
        pauseListeners.add(listener);
    }

    public final void addListener(SkipListener listener) {
        skipListeners.add(listener);
    }

    public final void addListener(DurationListener listener) {
        durationListeners.add(listener);
    }

    /**
     * 换掉壳的事件接口绑定器：旧的从所有监听里移除，新的（非空时）按它实现的监听加入
     */
    public final void setBinder(Object newBinder) {
        // Removes the old binder from all eight lists, whichever interfaces it implemented;
        // List.remove is a no-op on lists that lack it.
        if (binder != null) {
            removeFrom(binder, bufferingListeners, volumeListeners, startListeners, progressListeners,
                    nearEndListeners, pauseListeners, skipListeners, durationListeners);
        }
        // Passing null only detaches the old binder; passing the same binder again removes then
        // re-adds it, leaving it registered once.
        binder = newBinder;
        // A binder implementing several interfaces lands in several lists, each check being
        // independent.
        if (newBinder instanceof BufferingListener) addListener((BufferingListener) newBinder);
        if (newBinder instanceof VolumeListener) addListener((VolumeListener) newBinder);
        if (newBinder instanceof StartListener) addListener((StartListener) newBinder);
        if (newBinder instanceof ProgressListener) addListener((ProgressListener) newBinder);
        if (newBinder instanceof NearEndListener) addListener((NearEndListener) newBinder);
        if (newBinder instanceof PauseListener) addListener((PauseListener) newBinder);
        if (newBinder instanceof SkipListener) addListener((SkipListener) newBinder);
        if (newBinder instanceof DurationListener) addListener((DurationListener) newBinder);
    }

    /**
     * Removes the first equal entry from each list given.
     */
    private static void removeFrom(Object listener, List<?>... lists) {
        for (List<?> list : lists) {
            list.remove(listener);
        }
    }

    /**
     * 视频准备好，时长已知
     */
    public final void notifyDuration(int seconds) {
        // Stored before notifying; 0 or less keeps notifyNearEnd silent, e.g. an unknown length
        // reported as -1 ms arrives here as -1/1000 = 0.
        duration = seconds;
        for (DurationListener l : new ArrayList<>(durationListeners)) {
            // Whole seconds plus minutes and leftover seconds, e.g. 125 gives 125, 2, 5.
            l.setDuration(seconds, seconds / 60, seconds % 60);
        }
    }

    public final void notifyStart(int second) {
        for (StartListener l : new ArrayList<>(startListeners)) {
            l.onStartPlay(second);
        }
    }

    /**
     * 播放到某一秒。漏掉的秒补上，已告诉过的不再告诉；回到更早的位置（重播、循环）算新的一遍。
     */
    public final void notifyProgress(int second) {
        // Same second as last time: told already, nothing sent.
        if (second == lastSecond) {
            return;
        }
        // Forward moves resume after the last told second, e.g. last 2 and now 5 sends 3, 4, 5;
        // the first call has lastSecond -1, so second 0 sends just 0. A backward move sends only
        // the new second.
        int from = second > lastSecond ? lastSecond + 1 : second;
        // Going back (replay, loop, seek to 0 after stop) starts a new pass, so near-end may be
        // told again.
        if (second < lastSecond) {
            nearEndTold = false;
        }
        // Updated before the listeners run so a listener that triggers another progress call sees
        // the new value.
        lastSecond = second;
        // Each second in the range goes to every listener before the next second starts.
        for (int s = from; s <= second; s++) {
            for (ProgressListener l : new ArrayList<>(progressListeners)) {
                l.onProgress(s);
            }
        }
    }

    public final void notifyBuffering(int percent) {
        for (BufferingListener l : new ArrayList<>(bufferingListeners)) {
            l.onBuffering(percent);
        }
    }

    public final void notifyVolume(int percent) {
        for (VolumeListener l : new ArrayList<>(volumeListeners)) {
            l.onVolumeChanged(percent);
        }
    }

    public final void notifyPause(int positionMs) {
        for (PauseListener l : new ArrayList<>(pauseListeners)) {
            l.onPausePlay(positionMs);
        }
    }

    /**
     * 剩余秒数；时长未知或本遍已告诉过时不告诉
     */
    public final void notifyNearEnd(int remainSecond) {
        // Silent when duration is unknown (0) or this pass already told it; only a backward
        // notifyProgress clears nearEndTold.
        if (duration <= 0 || nearEndTold) {
            return;
        }
        // Set before the loop so a re-entrant call from a listener returns early.
        nearEndTold = true;
        for (NearEndListener l : new ArrayList<>(nearEndListeners)) {
            l.onNearEnd(remainSecond);
        }
    }

    public final void notifySkip(int positionMs) {
        for (SkipListener l : new ArrayList<>(skipListeners)) {
            l.onSkip(positionMs);
        }
    }

    /**
     * 清空所有监听
     */
    public final void release() {
        // Duration, lastSecond and nearEndTold are left as they are; only listeners and the binder
        // are dropped.
        bufferingListeners.clear();
        volumeListeners.clear();
        startListeners.clear();
        progressListeners.clear();
        nearEndListeners.clear();
        pauseListeners.clear();
        skipListeners.clear();
        durationListeners.clear();
        // Cleared so a later setBinder does not try to remove a binder that is no longer in any
        // list.
        binder = null;
    }
}
