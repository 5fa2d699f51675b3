/*
 * Handles the app-info HTTP reply: a 200 response is parsed as JSON and its "data" string passed
 * to the task's ProfileConfig, while both error and completion clear the task's stamp through
 * removeStamp.
 */
package com.ak.torch.profile;

import com.ak.http.HttpCallback;
import com.ak.http.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:应用信息请求回调 <br>
 */
final class ProfileTaskListener implements HttpCallback {

    private ProfileTask task;

    ProfileTaskListener(ProfileTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(HttpTask httpTask, int httpCode, byte[] data) {
        try {
            if (httpCode == 200) {
                // The bytes are decoded with the platform default charset; malformed JSON throws
                // JSONException, which is swallowed below, so profileConfig stays unchanged.
                String result = new String(data);
                JSONObject response = new JSONObject(result);
                int code = response.optInt("code");
                // Only code 10000 counts as success and hands the "data" string to profileConfig;
                // any other code is ignored.
                if (code == 10000) {
                    task.profileConfig.update(response.optString("data"));
                }
            }
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onError(HttpTask httpTask, Throwable e, String message) {
        task.removeStamp();
    }

    @Override
    public void onComplete(HttpTask httpTask, int code) {
        task.removeStamp();
    }

    @Override
    public void onRetry(HttpTask httpTask) {
    }
}
