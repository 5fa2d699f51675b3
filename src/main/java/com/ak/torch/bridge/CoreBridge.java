/*
 * Single entry point that routes an integer method code to the bridge owning it: ad, download,
 * misc, player, common or landing. Each branch first calls getInstance, which only ensures that
 * singleton exists, then passes the code and params unchanged to that bridge's static dispatch.
 * Unknown codes return null.
 */
package com.ak.torch.bridge;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.util.log.Logger;

/**
 * 该类是torch包后的统一通信类
 */
public class CoreBridge implements BridgeObject {

    @Override
    public Object invoke(int method, Object... params) {
        Logger.debug("调用方法：" + method);
        Object result = null;
        switch (method) {
            case 102001:
            case 102003:
            case 102005:
            case 102007:
                AdBridge.getInstance();
                result = AdBridge.dispatch(method, params);
                break;
            case 104001:
            case 8001:
            case 8002:
            case 103002:
                DownloadBridge.getInstance();
                result = DownloadBridge.dispatch(method, params);
                break;
            case 106001:
            case 106002:
            case 106003:
            case 106004:
                // Misc codes only create the bridge and return null; no dispatch is made.
                MiscBridge.getInstance();
                break;
            case 103004:
                PlayerBridge.getInstance();
                result = PlayerBridge.dispatch(method, params);
                break;
            case 103001:
            case 102006:
                CommonBridge.getInstance();
                result = CommonBridge.dispatch(method, params);
                break;
            case 103003:
            case 103005:
            case 103006:
                LandingBridge.getInstance();
                result = LandingBridge.dispatch(method, params);
                break;
        }
        return result;
    }

}
