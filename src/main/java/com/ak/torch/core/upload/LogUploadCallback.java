/*
 * Settles each cached log after an upload attempt. A response deletes it from disk and memory
 * through removeEntry. Completion, error and retry only forget it in memory, so the file is tried
 * again on the next run.
 */
package com.ak.torch.core.upload;

import com.ak.http.HttpCallback;
import com.ak.http.HttpTask;
import com.ak.util.log.Logger;

/**
 * 日志重新上傳的回調。
 */
final class LogUploadCallback implements HttpCallback {

    @Override
    public final void onResponse(HttpTask task, int statusCode, byte[] data) {
        Logger.debug("日志重新上传任务，上传成功");
        LogCacheManager.getInstance().removeEntry(task);
    }

    @Override
    public final void onComplete(HttpTask task, int statusCode) {
        Logger.debug("日志重新上传任务，上传失败");
        LogCacheManager.getInstance().forgetEntry(task);
    }

    @Override
    public final void onError(HttpTask task, Throwable t, String errMsg) {
        Logger.debug("日志重新上传任务，上传失败");
        LogCacheManager.getInstance().forgetEntry(task);
    }

    @Override
    public final void onRetry(HttpTask task) {
        Logger.debug("日志重新上传任务，上传失败");
        LogCacheManager.getInstance().forgetEntry(task);
    }

}
