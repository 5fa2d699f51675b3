package com.ak.torch.action;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.model.TorchAd;

import org.json.JSONObject;

/**
 * Contract for acting on a loaded ad: clicks, touches, event reporting, view binding and read
 * access to its data.
 */
public interface AdActionHandler {
    void performAction(Activity acti, View clickView, int adIndex, ActionCallBack actionCallBack);

    /**
     * Same as performAction but also receives a touch point and a real point for the click
     * position.
     */
    void performActionAt(Activity acti, View clickView, int adIndex,
                         ActionCallBack actionCallBack, Point touchPoint, Point realPoint);

    void performTouch(Activity activity, final View clickView, Point touchPoint, Point clickPoint);

    void setTouchPoint(Point touchPoint);

    void setCloseStatus(int closeStatus);

    void report(int eventType, String url);

    void handleClick(int x, int y, int adIndex);

    void bindView(Activity acti, View render);

    void updateView(View render, boolean isOverlayView, int containerWidth);

    /**
     * Call when the ad is no longer shown so the handler can drop its view and activity
     * references.
     */
    void release();

    void onClose(int state);

    boolean isClickable();

    String getTitle();

    String getUnitId();

    boolean isLoaded();

    boolean isReady();

    String getLinkUrl();

    boolean isExpired();

    boolean isVideo();

    JSONObject getExtras();

    int getAdCount();

    JSONObject getMaterial();

    /**
     * Sizes are in pixels, as the parameter names state.
     */
    void showAt(View adView, int widthPx, int heightPx, int paddingPx);

    TorchAd getTorchAd();

    int getHeight();
}
