package com.ak.torch.landingpage;

import android.app.Activity;

import com.ak.torch.common.bridge.BridgeObject;

/**
 * Describe:落地页桥接（103003 每次返回一个新对象），外壳在自己的 Activity 里通过它显示一个广告的落地页 <br>
 * <ul>
 * <li>1 (Activity activity, String adKey)：为该广告创建 LandingPageView，设为 activity 的内容，返回这个 View；</li>
 * <li>2 (String url)：加载落地页地址（上报 92）；</li>
 * <li>3 ()：返回键：网页能后退时后退，否则关闭落地页（广播 torch.intent.action.INNER_CLOSED）并结束 activity。</li>
 * </ul>
 * 2 和 3 要在 1 之后调用，都返回 null。
 */
public final class LandingPageBridge implements BridgeObject {

    private LandingPageView pageView;

    @Override
    public Object invoke(int method, Object... params) {
        // Methods 2 and 3 use pageView, so calling them before 1 throws NullPointerException.
        switch (method) {
            case 1:
                Activity activity = (Activity) params[0];
                // A repeated call 1 replaces the earlier view; params[1] is the ad key.
                pageView = new LandingPageView(activity, (String) params[1]);
                activity.setContentView(pageView);
                return pageView;
            case 2:
                pageView.loadUrl((String) params[0]);
                break;
            case 3:
                pageView.goBack();
                break;
            default:
                break;
        }
        // Unknown method numbers do nothing and return null.
        return null;
    }
}
