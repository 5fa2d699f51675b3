/*
 * Declares the operations a shown ad exposes to the rest of the SDK: click and touch handling,
 * video progress and state changes, dislike and close reporting, binding to a rendered view, and
 * read access to the ad's title, unit id, link, extras, material and wrapped TorchAd. The
 * interface holds no state and imposes no call order of its own.
 */
package com.ak.torch.action;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.model.TorchAd;

import org.json.JSONObject;

public interface AdActionHandler {
    void performAction(Activity acti, View clickView, int clickType, ActionCallBack actionCallBack);

    /**
     * Same as performAction but also receives the down and up points of the click.
     */
    void performActionAt(Activity acti, View clickView, int clickType,
                         ActionCallBack actionCallBack, Point downPoint, Point upPoint);

    /**
     * Takes both the press and release points, while reportTouch below takes a single point.
     */
    void performTouch(Activity activity, final View clickView, Point downPoint, Point upPoint);

    void reportTouch(Point touchPoint);

    void updateVideoProgress(int progressPosition);

    void reportDislike(int itemId, String itemName);

    void onVideoChanged(int videoEvent, int progressPosition, int sourceType);

    void bindView(Activity acti, View render);

    void updateView(View render, boolean isOverlayView, int sourceType);

    void release();

    void onClose(int state);

    boolean isClickable();

    String getTitle();

    String getUnitId();

    boolean isLoaded();

    boolean launchApp();

    String getLinkUrl();

    boolean isExpired();

    boolean isVideo();

    JSONObject getExtras();

    int getInteractType();

    JSONObject getMaterial();

    /**
     * Overloads the three-argument onVideoChanged with the view playing the video; the interface
     * does not link the two, so a caller may use either one.
     */
    void onVideoChanged(View videoView, int videoEvent, int progressPosition, int sourceType);

    TorchAd getTorchAd();

    int getHeight();
}
