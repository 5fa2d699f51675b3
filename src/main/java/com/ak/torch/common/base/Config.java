package com.ak.torch.common.base;

/**
 * Settings shared by the shell and the core.
 */
public final class Config {
    /**
     * The app key, set when the core starts (CoreBridge 103001).
     */
    public static volatile String APPKEY;

    /**
     * 是否测试请求：true 时广告请求带 istest=1
     */
    public static volatile boolean ADTEST;
}
