/*
 * Tears down a destroyed splash player. It unregisters the player from the lifecycle helper of the
 * captured activity, when there is one, then removes the player from its parent and clears its
 * children.
 */
package com.ak.torch.videoplayer.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.ak.torch.videoplayer.ActivityLifecycleHelper;

/**
 * 在主线程拆掉已销毁的开屏播放器：停止跟随页面生命周期，从父布局移除并清空子控件
 */
final class SplashReleaseTask implements Runnable {

    private final SplashPlayer player;

    /**
     * 销毁后播放器不再持有页面，创建任务时先记下
     */
    private final Activity activity;

    SplashReleaseTask(SplashPlayer player) {
        this.player = player;
        // May be null, in which case run only detaches the view.
        this.activity = player.getActivity();
    }

    @Override
    public final void run() {
        if (activity != null) {
            ActivityLifecycleHelper.of(activity).unregister(player);
        }
        ViewGroup parent = (ViewGroup) player.getParent();
        if (parent != null) {
            parent.removeView(player);
        }
        player.removeAllViews();
    }
}
