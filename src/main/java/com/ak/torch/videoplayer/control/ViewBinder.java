/*
 * Runnable that adds one part view to one container when it is run.
 */
package com.ak.torch.videoplayer.control;

import android.view.ViewGroup;

import com.ak.torch.videoplayer.view.ControlView;

/**
 * 在主线程把部件加进容器
 */
final class ViewBinder implements Runnable {

    private final ControlView view;

    private final ViewGroup container;

    ViewBinder(ControlView view, ViewGroup container) {
        this.view = view;
        this.container = container;
    }

    @Override
    public final void run() {
        // The part is appended as the last child, so it is drawn above the container's earlier
        // children.
        container.addView(view);
    }
}
