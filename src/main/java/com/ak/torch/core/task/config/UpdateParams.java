package com.ak.torch.core.task.config;

import org.json.JSONObject;

/**
 * 云控/Core更新请求的参数, toString() 即POST的JSON内容
 */
final class UpdateParams extends JSONObject {
}
