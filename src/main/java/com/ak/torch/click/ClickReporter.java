/*
 * Sends a click report for an ad and routes the reply to a ClickCallback that shares this object's
 * session, listener and action type. The action type is read from the ad data once, at
 * construction, and it picks the task: 1 an HttpGetTask, 0 an HttpUrlTask; any other type sends
 * nothing. setListener must come before report for the callback to see the listener.
 */
package com.ak.torch.click;

import com.ak.http.HttpCallback;
import com.ak.http.HttpGetTask;
import com.ak.http.HttpRequest;
import com.ak.http.HttpUrlTask;
import com.ak.http.TaskExecutor;
import com.ak.torch.config.SdkConfig;
import com.ak.torch.model.TorchAd;
import com.ak.util.log.Logger;

import java.util.List;

public final class ClickReporter {

    private HttpCallback callback;
    private List urls;
    TorchAd session;
    ClickListener listener;
    int actionType;

    public ClickReporter(TorchAd session, List urls) {
        callback = new ClickCallback(this);
        this.session = session;
        this.urls = urls;
        actionType = this.session.getAdData().getType();
    }

    public final void report() {
        HttpRequest request = null;
        // Only the first URL is requested, and the rest are ignored; a null or empty list only
        // logs.
        if ((urls != null) && (urls.size() > 0)) {
            String firstUrl = (String) urls.get(0);
            request = new HttpRequest(firstUrl, "");
            // Redirects are off, one retry is allowed, and both timeouts come from
            // SdkConfig.requestTimeout.
            request.disableRedirects();
            request.retryOnce();
            request.setReadTimeout(SdkConfig.requestTimeout);
            request.setConnectTimeout(SdkConfig.requestTimeout);
        }
        if (request != null) {
            HttpGetTask httpTask = null;
            switch (actionType) {
                case 1: {
                    httpTask = new HttpGetTask(request);
                    break;
                }
                case 0: {
                    httpTask = new HttpUrlTask(request);
                    break;
                }
            }
            if (httpTask != null) {
                httpTask.setListener(callback);
                TaskExecutor.getInstance().execute(httpTask);
            }
        } else {
            Logger.debug("clickUp Property null");
        }
    }

    public final ClickReporter setListener(ClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Rewrites each element in place, so the caller's list changes. Elements must be strings, and
     * a null list throws.
     */
    static void replaceMacros(List list, String actionId, String clickId) {
        for (int index = 0; index < list.size(); index++) {
            list.set(index, ((String) list.get(index)).replace("__ACTION_ID__", actionId).replace("__CLICK_ID__", clickId));
        }
    }

}
