package com.ak.torch.d.click;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.model.TorchAd;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.ad.AdViewHandler;
import com.ak.torch.event.click.ClickDispatcher;
import com.ak.torch.event.click.EventTracker;

import java.util.List;

public final class ClickAdHandler extends AdViewHandler {

    public ClickAdHandler(TorchAd ad, int reportId) {
        super(ad, reportId);
    }

    @Override
    public void onViewShown(final View view, final boolean isWindowVisible, final int visibility) {
        if (!super.reported) {
            new EventTracker(10, super.adSpaceId).send();
        }
        super.onViewShown(view, isWindowVisible, visibility);
    }

    @Override
    public void onClick(final Activity context, final View view, final int clickId,
                        final ActionCallBack callBack, final Point downPoint, final Point upPoint) {
        super.onClick(context, view, clickId, callBack, downPoint, upPoint);
        if (ad != null) {
            List<String> extPath = new EventTracker(21, ad.getTorchInfo().getAdSpaceId())
                    .withTouch(ad, view, downPoint, upPoint).buildPaths();
            ClickDispatcher dispatcher = new ClickDispatcher(ad, extPath);
            dispatcher.setListener(new ClickCallback(this, context, clickId, callBack));
            dispatcher.start();
        }
    }
}
