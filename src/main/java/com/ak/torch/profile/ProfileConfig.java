package com.ak.torch.profile;

import com.ak.util.AppContext;

/**
 * 应用信息配置: 保存服务端返回的 "data"
 */
final class ProfileConfig {

    /**
     * 保存到 torch_sdk_config 的 "profile_config"
     */
    void update(String data) {
        // commit writes on the calling thread; data replaces the earlier value.
        AppContext.getPreferences("torch_sdk_config").edit().putString("profile_config", data).commit();
    }
}
