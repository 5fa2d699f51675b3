/*
 * Routes core calls to CoreBridge by numeric method id without referring to that class at compile
 * time. init loads the class by name once and keeps it in a volatile field. Every static and
 * instance method goes through call, which reads the field once and returns null while no bridge
 * exists. createAd, parseAd and buildBridgeObject cast the bridge's result to the type they
 * return.
 */
package com.ak.torch.core.factory;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.model.TorchAd;
import com.ak.util.log.Logger;

import org.json.JSONObject;

/**
 * 核心調用自身橋接的入口。
 * <p>CoreBridge按類名創建，torch.core在編譯期不引用它；各方法以相同的id交給CoreBridge.invoke。</p>
 */
public final class AdFactory {

    private static final String CORE_BRIDGE = "com.ak.torch.bridge.CoreBridge";

    private static final AdFactory instance = new AdFactory();

    /**
     * Null until init() has created CoreBridge; calls made before that, or when the class cannot
     * be created, return null.
     */
    private static volatile BridgeObject bridge;

    private AdFactory() { }

    /**
     * 創建CoreBridge，只創建一次。
     */
    public static synchronized void init() {
        if (bridge == null) {
            try {
                // Any failure is only logged. bridge stays null, and the next init or getInstance
                // tries to create it again.
                bridge = (BridgeObject) Class.forName(CORE_BRIDGE).newInstance();
            } catch (Throwable e) {
                Logger.error(e);
            }
        }
    }

    public static AdFactory getInstance() {
        // Each call runs the synchronized init, so callers can use getInstance just to make sure
        // the bridge has been created.
        init();
        return instance;
    }

    private static Object call(int method, Object... params) {
        BridgeObject core = bridge;
        return core != null ? core.invoke(method, params) : null;
    }

    /**
     * 以id調用橋接，例如102006取頁面游標、102001請求廣告。
     */
    public Object dispatch(int method, Object... params) {
        return call(method, params);
    }

    /**
     * 以id調用橋接，例如102003創建原生廣告對象、8002預下載。
     */
    public static Object create(int method, Object... params) {
        return call(method, params);
    }

    /**
     * 以id上報事件，例如104001 (key, url)。
     */
    public static Object reportEvent(int method, Object... params) {
        return call(method, params);
    }

    /**
     * 102007：按類型（1自有、2 GDT、3 InMobi）由JSON創建廣告實體，失敗時為null。
     */
    public static TorchAd createAd(int type, JSONObject json) {
        return (TorchAd) call(102007, type, json);
    }

    /**
     * 102007：同createAd，供離線文件解析。
     */
    public static TorchAd parseAd(int type, JSONObject json) {
        return (TorchAd) call(102007, type, json);
    }

    /**
     * 102005：由廣告實體創建開屏廣告對象。
     */
    public static BridgeObject buildBridgeObject(TorchAd ad, int index) {
        return (BridgeObject) call(102005, ad, index);
    }
}
