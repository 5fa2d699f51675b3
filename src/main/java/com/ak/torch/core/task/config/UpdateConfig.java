/*
 * Plain holder for a parsed update response: the switch JSON and the core download's url, md5 and
 * version. Values are set through package-private setters and read by code in the same package.
 */
package com.ak.torch.core.task.config;

import org.json.JSONObject;

/**
 * 云控响应: "switch" 开关配置和 "update" 中新 core.jar 的地址、md5、版本
 */
final class UpdateConfig {

    private JSONObject switchJson;
    private boolean defaultCore;
    private String downloadUrl;
    private String downloadMd5;
    private int version;

    void setSwitchJson(JSONObject switchJson) {
        this.switchJson = switchJson;
    }

    boolean isDefaultCore() {
        return defaultCore;
    }

    void setDefaultCore(boolean defaultCore) {
        this.defaultCore = defaultCore;
    }

    String getDownloadUrl() {
        return downloadUrl;
    }

    void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    String getDownloadMd5() {
        return downloadMd5;
    }

    void setDownloadMd5(String downloadMd5) {
        this.downloadMd5 = downloadMd5;
    }

    int getVersion() {
        return version;
    }

    void setVersion(int version) {
        this.version = version;
    }

    /**
     * 写入 CloudSwitchCache 的开关配置; 响应没有 "switch" 时为null, 缓存保持不变
     */
    JSONObject toJson() {
        // Returns the stored object itself, not a copy, so changes made to it show here too.
        return switchJson;
    }
}
