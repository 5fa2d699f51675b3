package com.ak.torch.common.bridge;

/**
 * An object the shell and the core call each other through: a numeric method id and its arguments.
 */
public interface BridgeObject {
    /**
     * What params must hold and what comes back depend on the method id.
     */
    Object invoke(int method, Object... params);
}
