/*
 * Holds one process-wide MiscBridge instance that is created on first use. getInstance uses
 * double-checked locking on the volatile field, and the private constructor blocks any other
 * instances.
 */
package com.ak.torch.bridge;

/**
 * 其他接口（106001-106004），目前只创建实例
 */
public class MiscBridge {

    private static volatile MiscBridge instance;

    public static MiscBridge getInstance() {
        if (instance == null) {
            synchronized (MiscBridge.class) {
                if (instance == null) {
                    instance = new MiscBridge();
                }
            }
        }
        return instance;
    }

    private MiscBridge() {
    }
}
