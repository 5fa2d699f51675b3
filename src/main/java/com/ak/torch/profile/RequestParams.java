package com.ak.torch.profile;

import org.json.JSONObject;

/**
 * 应用信息请求的 "data" 参数, 作为JSON对象放入请求内容
 */
final class RequestParams extends JSONObject {
}
