/*
 * Carries out one ad fetch: startRequest builds the request from the AdParser and runs it on
 * TaskExecutor with this object as listener, and the HTTP callbacks are turned into
 * AdResultCallback calls. A response is parsed, its raw JSON goes to onData first, and then either
 * onSuccess with the ad list or onError with the parsed code follows. onComplete and onError
 * report transport failures with codes of their own.
 */
package com.ak.torch.core.request;

import com.ak.base.Result;
import com.ak.base.ResultStatus;
import com.ak.http.HttpCallback;
import com.ak.http.HttpGetTask;
import com.ak.http.HttpPostTask;
import com.ak.http.HttpTask;
import com.ak.http.TaskExecutor;
import com.ak.torch.callback.AdParser;
import com.ak.torch.callback.AdResultCallback;
import com.ak.torch.callback.ParsedResult;

import java.util.List;

/**
 * 广告请求流程
 */
public final class AdRequest implements HttpCallback {
    private AdParser adSource;
    private AdResultCallback listener;

    public AdRequest(AdParser adSource, AdResultCallback listener) {
        this.adSource = adSource;
        this.listener = listener;
    }

    /**
     * Request type 2 sends GET and type 1 sends POST; any other type sends nothing and never
     * calls the listener.
     */
    public final void startRequest() {
        HttpTask task = null;
        if (adSource.getRequestType() == 2) {
            // buildRequest is called only inside a matching branch, so unsupported types never
            // build a request.
            task = new HttpGetTask(adSource.buildRequest());
        } else if (adSource.getRequestType() == 1) {
            task = new HttpPostTask(adSource.buildRequest());
        }
        if (task != null) {
            task.setListener(this);
            TaskExecutor.getInstance().execute(task);
        }
    }

    @Override
    public final void onResponse(HttpTask task, int stateCode, byte[] content) {
        ParsedResult result = adSource.parse(content);
        // onData fires before success or failure, so the listener gets the raw JSON even when
        // parsing reports an error.
        listener.onData(result.json);
        Result r = result.adRequest;
        // On success the data is cast to a raw List without checking, so a parser must put a list
        // there.
        if (r.status == ResultStatus.SUCCESS) {
            listener.onSuccess((List) r.data);
        } else {
            listener.onError(r.code, r.message);
        }
    }

    @Override
    public final void onComplete(HttpTask task, int stateCode) {
        // The code is the base plus the HTTP state code, so state 404 becomes 11041404.
        listener.onError(11041000 + stateCode, "http request stateCode:" + stateCode);
    }

    /**
     * Retries produce no listener call; the listener hears only the final outcome.
     */
    @Override
    public final void onRetry(HttpTask task) {

    }

    @Override
    public final void onError(HttpTask task, Throwable throwable, String message) {
        // Every thrown failure shares the single code 11040000, with the HTTP layer's message as
        // the only distinguishing detail.
        listener.onError(11040000, message);
    }

}
