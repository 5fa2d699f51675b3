package com.ak.torch.common.bridge;

/**
 * A BridgeObject over another one (usually the shell's): every call is handed to the wrapped object.
 */
public class BridgeObjectProxy implements BridgeObject {
    private final BridgeObject impl;

    public BridgeObjectProxy(BridgeObject impl) {
        this.impl = impl;
    }

    @Override
    public Object invoke(int method, Object... params) {
        // Pure pass-through. Subclasses can override invoke to handle some ids first.
        return impl.invoke(method, params);
    }
}
