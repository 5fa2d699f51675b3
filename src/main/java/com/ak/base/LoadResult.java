/*
 * A Result that also carries the BridgeObject produced by a successful load.
 */
package com.ak.base;

import com.ak.torch.common.bridge.BridgeObject;

/**
 * 加载结果，成功时带有加载出的BridgeObject
 */
public final class LoadResult extends Result {
    public BridgeObject bridgeObject;
}
