/*
 * Adds network reporting to the base action handler: display updates report event 10 while the ad
 * is not yet marked shown, and clicks report event 21 once per handler before the click is
 * handled.
 */
package com.ak.torch.inmobi.nativead;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.model.TorchAd;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.action.BaseActionHandler;
import com.ak.torch.inmobi.model.PlatformReport;

/**
 * 聚合广告商上报
 */
public final class InteractionAd extends BaseActionHandler {
    private boolean reported = false;

    public InteractionAd(TorchAd torchAd, int level) {
        super(torchAd, level);
    }

    @Override
    public final void updateView(View displayView, boolean ifDefaultView, int index) {
        // Checked before super.updateView runs, so the report goes out ahead of the base display
        // handling.
        if (!shown) {
            new PlatformReport(10, trackingInfo).sendAll();
        }
        super.updateView(displayView, ifDefaultView, index);
    }

    @Override
    public final void onClick(Activity context, View displayView, int index, ActionCallBack actionCallBack, Point clickDPoint, Point clickUPoint) {
        super.onClick(context, displayView, index, actionCallBack, clickDPoint, clickUPoint);
        // Without an ad, neither the report nor handleClick runs, though super.onClick has already
        // run.
        if (torchAd != null) {
            // reported guards only the event-21 report; handleClick still runs on every click.
            if (!reported) {
                reported = true;
                new PlatformReport(21, trackingInfo).sendAll();
            }
            handleClick(context, index, actionCallBack);
        }
    }

}
