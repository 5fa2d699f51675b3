package com.ak.torch.core.task.config;

/**
 * 云控开关: 是否上报广告加载耗时统计
 */
public final class TaskGate {

    /**
     * 云控配置 "load_stat" 为 false 时关闭, 未下发时默认开启
     */
    public static boolean isEnabled() {
        // Nothing is held here. Each call asks CloudSwitchCache again.
        return CloudSwitchCache.getBoolean("load_stat", true);
    }
}
