/*
 * A scheduled task that sends cached request logs again. Each run installs a fresh LogCacheConfig
 * so today's date and paths are recomputed. It then deletes other days' logs, lists today's logs,
 * and decodes each one into url and params. Valid pairs go out through LogUploader, and
 * LogUploadCallback later removes or forgets each entry.
 */
package com.ak.torch.core.upload;

import android.util.Base64;

import com.ak.file.GzipUtils;
import com.ak.task.SingleRunTask;
import com.ak.task.TaskScheduler;
import com.ak.torch.config.CachePaths;
import com.ak.util.log.Logger;

import java.util.List;

/**
 * 日志重新上傳任務。它的激活間隔是4小時。
 */
public final class LogReuploadTask extends SingleRunTask {

    /**任務啟動間隔時間-4小時*/
    private final static long INTERVAL_TIME = 4 * 60 * 60 * 1000;

    private LogReuploadTask() {
        // The interval is 4*60*60*1000 = 14,400,000 ms. The delay set below is 30,000 ms.
        super("log_reupload_task", INTERVAL_TIME);
        setInterval(INTERVAL_TIME);
        Logger.debug("日志重新上传任务，启动");
        setDelay(1000 * 30);
        runForever();
    }

    /**
     * 啟動日志重新上傳任務。
     */
    public static void start() {
        TaskScheduler.getInstance().schedule(new LogReuploadTask());
    }

    @Override
    protected final void execute() {
        Logger.debug("日志重新上传任务，轮询");
        super.execute();
    }

    @Override
    protected final void doWork() {
        Logger.debug("日志重新上传任务，开始执行");
        LogCacheManager manager = LogCacheManager.getInstance();
        manager.setConfig(new LogCacheConfig());
        manager.deleteOtherDays();
        List logs = manager.listCachedLogs();
        try {
            for (Object log : logs) {
                // This reverses RequestCodec.encodeRequest: it decodes URL-safe Base64 without
                // line wrapping, gunzips the bytes, and then splits on the separator.
                String decoded = new String(GzipUtils.decompress(Base64.decode((String) log, Base64.NO_WRAP | Base64.URL_SAFE)));
                String[] parts = decoded.split("@@@@" + "params" + "@@@@");
                // A payload that does not split into exactly two parts is skipped, as is a payload
                // whose params contain the separator.
                if (parts.length == 2) {
                    String url = parts[0], params = parts[1];
                    if (RequestCodec.isValidRequest(url, params)) {
                        Logger.debug("日志重新上传任务，开始上传");
                        new LogUploader(url, params).upload();
                    }
                }
            }
        }catch (Throwable e) {Logger.error(e);}
    }

    @Override
    protected final String getBaseDir() {
        return CachePaths.getSingleDir();
    }

}
