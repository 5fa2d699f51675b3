/*
 * Hands the close or skip tap to the shell's bridge object by calling the inherited invoke with
 * CALLBACK_CLOSE and the unit id.
 */
package com.ak.torch.videoplayer;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.common.bridge.BridgeObjectProxy;

/**
 * 壳的关闭监听（77015）
 */
public final class PlayerCloseListener extends BridgeObjectProxy {

    public PlayerCloseListener(BridgeObject impl) {
        super(impl);
    }

    /**
     * 点了关闭（开屏为跳过），回调壳 {@link VideoConstants#CALLBACK_CLOSE}
     */
    public final void onClose(String unitId) {
        invoke(VideoConstants.CALLBACK_CLOSE, unitId);
    }
}
