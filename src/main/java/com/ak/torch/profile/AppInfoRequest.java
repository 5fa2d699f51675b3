/*
 * Builds a JSON body of app, SDK and device fields and posts it to a fixed HTTPS endpoint through
 * the shared TaskExecutor once per send() call; the response goes to the HttpCallback given at
 * construction.
 */
package com.ak.torch.profile;

import com.ak.device.ConfigUtil;
import com.ak.device.DeviceInfo;
import com.ak.device.TelephonyUtil;
import com.ak.http.HttpCallback;
import com.ak.http.HttpPostTask;
import com.ak.http.HttpRequest;
import com.ak.http.TaskExecutor;
import com.ak.torch.config.SdkConfig;
import com.ak.torch.common.base.Config;

import org.json.JSONObject;

/**
 * Describe:应用信息请求任务 <br>
 */
public final class AppInfoRequest {

    /**
     * 请求回调
     */
    private HttpCallback listener;

    /**
     * 构造函数
     */
    public AppInfoRequest(HttpCallback listener) {
        this.listener = listener;
    }

    /**
     * 发送请求
     */
    public final void send() {

        // The body is built here, so device and network values are read when send() runs, not when
        // the object is created.
        HttpPostTask request = new HttpPostTask(new HttpRequest(
                "https://api-ext.sdk-backend.example/external/app/info",
                buildRequestBody()));

        // The listener is attached before execute so the callback is in place before the task can
        // start.
        request.setListener(listener);
        TaskExecutor.getInstance().execute(request);
    }

    /**
     * 组装请求内容
     *
     * @return 请求内容
     */
    private static byte[] buildRequestBody() {
        JSONObject params;
        byte[] bytes;
        try {
            params = new JSONObject();
            RequestParams data = new RequestParams();
            data.put("pver", "1");
            data.put("agappkey", Config.APPKEY);
            data.put("sdkv", SdkConfig.getSdkVersion());
            data.put("sdkcorev", "3043");
            data.put("os", 1);
            data.put("m2id", DeviceInfo.getDeviceHash());
            data.put("net", ConfigUtil.getNetworkType());
            data.put("carrier", TelephonyUtil.getOperator());
            // The fields sit in a nested object under "data", with "authName" beside it at the top
            // level.
            params.put("data", data);
            params.put("authName", "YOUR_AUTH_NAME");
            bytes = params.toString().getBytes("UTF-8");
        } catch (Exception e) {
            // Any failure while building or encoding falls back to an empty byte array, so send()
            // still posts the request, just with an empty body.
            bytes = new byte[0];
        }

        return bytes;
    }
}
