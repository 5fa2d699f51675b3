/*
 * Maps numeric method codes that arrive through the bridge's invoke onto calls on the wrapped
 * AdActionHandler, returning the handler's value for getters and null for actions and unknown
 * codes. Arguments come as an untyped array whose positions and casts are fixed per code, so a
 * caller passing the wrong order or types gets a ClassCastException or
 * ArrayIndexOutOfBoundsException. The touch and click-at codes first pass their points through
 * checkClickPosition, which only logs whether they fall inside the view and never stops the call.
 * Those points are then copied before they reach the handler.
 */
package com.ak.torch.core.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.util.log.Logger;
import com.ak.torch.action.AdActionHandler;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.common.bridge.BridgeObject;

public class NativeAd implements BridgeObject {
    public AdActionHandler delegate;
    /**
     * Smallest accepted x and y, so a touch at the view's edge (x = 0 or y = 0) is logged as out
     * of range while x = 1 is accepted.
     */
    private int touchMargin = 1;

    //region=================初始化

    public NativeAd(AdActionHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object invoke(int method, Object... args) {
        // Stays null for every void action and for any code not listed, so callers cannot tell an
        // unknown code from a null-returning getter.
        Object res = null;
        switch (method) {
            case 73201:
                res = delegate.getTorchAd();
                break;
            case 73205:
                res = delegate.isVideo();
                break;
            case 73206:
                res = delegate.getMaterial();
                break;
            case 73209:
                res = delegate.getTitle();
                break;
            case 73213:
                res = delegate.getHeight();
                break;
            case 73214:
                res = delegate.getInteractType();
                break;
            case 73220:
                res = delegate.getExtras();
                break;
            case 73221:
                res = delegate.getUnitId();
                break;
            case 73222:
                res = delegate.launchApp();
                break;
            case 73204:
                delegate.onClose(1);
                break;
            case 73223:
                res = delegate.isLoaded();
                break;
            case 75001:
                res = delegate.isExpired();
                break;
            case 73216:
                delegate.bindView((Activity)args[0], (View)args[1]);
                break;
            case 73203:
                // A single-argument call means not a video; a second argument that is null would
                // throw when unboxed.
                boolean isVideo  = false;
                if (args.length > 1) {
                    isVideo = (boolean)args[1];
                }
                delegate.updateView((View)args[0], isVideo, 1);
                break;
            case 73202:
                delegate.performAction((Activity)args[0], (View)args[1], (int)args[2], (ActionCallBack)args[3]);
                break;
            case 73217:
                // The check runs for logging only; performTouch is called whatever it finds.
                // Non-null points are copied with new Point so the handler never shares the
                // caller's instances, and null stays null.
                checkClickPosition((View)args[1], (Point)args[2], (Point)args[3]);
                delegate.performTouch((Activity)args[0], (View)args[1],
                        args[2]==null ? null : new Point((Point)args[2]),
                        args[3]==null ? null : new Point((Point)args[3]));
                break;
            case 73218:
                // Same pattern as the touch case, but here the points sit at positions 4 and 5
                // after the action type and callback.
                checkClickPosition((View)args[1], (Point)args[4], (Point)args[5]);
                delegate.performActionAt((Activity)args[0], (View)args[1], (int)args[2], (ActionCallBack)args[3],
                        args[4]==null ? null : new Point((Point)args[4]),
                        args[5]==null ? null : new Point((Point)args[5]));
                break;
            case 75004:
                // Two onVideoChanged overloads: this one carries a view plus two ints, the next
                // only two Integers.
                delegate.onVideoChanged((View)args[0], (int)args[1], (int)args[2], 1);
                break;
            case 75002:
                delegate.onVideoChanged((Integer)args[0], (Integer)args[1], 1);
                break;
            case 73219:
                delegate.reportDislike((int) args[0], (String)args[1]);
                break;
            case 80001:
                res = delegate.getLinkUrl();
                break;
            case 80003:
                delegate.reportTouch((Point)args[0]);
                break;
            case 75003:
                delegate.updateVideoProgress((int) args[0]);
                break;
            case 80002:
                res = delegate.isClickable();
                break;
            default:break;
        }

        return res;
    }

    /**
     * Logs the view's size and the down and up points and checks both points lie within x 1..width
     * and y 1..height. For a 300x200 view, down (150, 100) and up (151, 101) pass, while up (301,
     * 100) logs a coordinate error; every branch simply returns, nothing is reported back to
     * invoke.
     */
    private void checkClickPosition(View touchView, Point downP, Point upP) {
        //点击区域
        int touchableX = touchView==null ? 0 : touchView.getWidth();
        int touchableY = touchView==null ? 0 : touchView.getHeight();
        Logger.info("广告点击：区域\ntouchableX:"+touchableX+"\ntouchableY:"+touchableY);

        // Zero width or height, as with an unlaid-out or null view, makes any coordinate
        // comparison meaningless, so only the missing-area message is logged.
        if (touchableX == 0 || touchableY == 0) {
            Logger.info("广告点击：获取不到点击区域");
            return;
        }
        Logger.info("广告点击：位置\ndownP:"+downP+"\nupP:"+upP);
        if (downP ==null || upP ==null) {
            Logger.info("广告点击：获取不到点击位置");
            return;
        }

        Logger.info("广告点击：坐标\ndownP:"+downP.x+" "+ downP.y+"\nupP:"+upP.x+" "+upP.y);

        if ((downP.x < touchMargin)
                || (downP.y < touchMargin)
                || (downP.x > touchableX)
                || (downP.y > touchableY)
                || (upP.x < touchMargin)
                || (upP.y < touchMargin)
                || upP.x > touchableX
                || upP.y > touchableY) {
            Logger.info("广告点击：获取点击坐标错误");
            return;
        }
    }
}
