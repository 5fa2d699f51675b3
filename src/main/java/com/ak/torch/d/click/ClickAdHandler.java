/*
 * Ad action handler that sends tracking URLs for impressions and clicks. While the ad is not yet
 * marked shown, view updates fire type-10 URLs. A click builds type-21 URLs that include the touch
 * points and passes them to ClickReporter, whose ClickCallback finishes the click.
 */
package com.ak.torch.d.click;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.model.TorchAd;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.action.BaseActionHandler;
import com.ak.torch.click.ClickReporter;
import com.ak.torch.click.ClickUrlBuilder;

import java.util.List;

public final class ClickAdHandler extends BaseActionHandler {

    public ClickAdHandler(TorchAd ad, int requestType) {
        super(ad, requestType);
    }

    @Override
    public void updateView(final View view, final boolean isWindowVisible, final int sourceType) {
        // The check runs before the base update, so the URLs go out on each call made while shown
        // is still false.
        if (!super.shown) {
            new ClickUrlBuilder(10, super.trackingInfo).sendAll();
        }
        super.updateView(view, isWindowVisible, sourceType);
    }

    @Override
    public void onClick(final Activity context, final View view, final int clickType,
                        final ActionCallBack callBack, final Point downPoint, final Point upPoint) {
        // Base click handling runs first; the reporter's listener later calls handleClick once
        // reporting ends.
        super.onClick(context, view, clickType, callBack, downPoint, upPoint);
        if (torchAd != null) {
            List<String> clickUrls = new ClickUrlBuilder(21, trackingInfo)
                    .build(torchAd, view, downPoint, upPoint).getUrls();
            ClickReporter dispatcher = new ClickReporter(torchAd, clickUrls);
            dispatcher.setListener(new ClickCallback(this, context, clickType, callBack));
            dispatcher.report();
        }
    }
}
