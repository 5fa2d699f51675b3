/*
 * Hands ad clicks to the shell's bridge object: onAdClick calls the inherited invoke with
 * CALLBACK_CLICK, then the unit id, activity, clicked view, touch-down point and touch-up point,
 * in that order.
 */
package com.ak.torch.videoplayer;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.common.bridge.BridgeObjectProxy;

/**
 * 壳的点击监听（77014）：设置后广告点击交给壳处理
 */
public final class PlayerClickListener extends BridgeObjectProxy {

    public PlayerClickListener(BridgeObject impl) {
        super(impl);
    }

    /**
     * 广告被点击，回调壳 {@link VideoConstants#CALLBACK_CLICK}
     */
    public final void onAdClick(String unitId, Activity activity, View view, Point downPoint, Point upPoint) {
        invoke(VideoConstants.CALLBACK_CLICK, unitId, activity, view, downPoint, upPoint);
    }
}
