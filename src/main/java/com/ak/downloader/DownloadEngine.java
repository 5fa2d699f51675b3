/*
 * Runs APK downloads as Task objects on a lazily created fixed thread pool. It keeps one
 * DownloadInfo record per download id, both in memory and as JSON in SharedPreferences. Each state
 * change happens under the record's own lock. A Task keeps working only while it is still the
 * entry in tasks for its id, so pause, cancel and a fresh start take over simply by removing or
 * replacing that entry. Events go to the listener registered for the record's source, with
 * progress events only when the whole percentage changes.
 */
package com.ak.downloader;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ak.downloader.model.DownloadInfo;
import com.ak.event.core.EventData;
import com.ak.event.core.EventListener;
import com.ak.event.core.EventSource;
import com.ak.file.FileUtils;
import com.ak.file.IoUtils;
import com.ak.util.AppContext;
import com.ak.util.digest.Md5Utils;
import com.ak.util.log.Logger;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * APK 下载引擎: 经 HTTP(S) 下载到指定目录 (先写 ".tmp", 完成后改名), 可暂停、继续、取消。
 * <p>下载记录保存在 SharedPreferences, 进程重启后仍可查到 (未完成的变为暂停);
 * 每次状态变化以 DownloadEvent 发给该下载的来源所登记的监听者, 进度每变一个百分点发一次。</p>
 */
public final class DownloadEngine implements EventSource {

    /**
     * SharedPreferences file holding one JSON string per download id.
     */
    private static final String PREFS_NAME = "ak_downloads";
    /**
     * Connect and read timeout in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Volatile so that the double-checked getInstance sees a fully built engine.
     */
    private static volatile DownloadEngine instance;

    private final SharedPreferences prefs;
    /** 下载记录, 按下载 id */
    private final Map<String, DownloadInfo> records = new ConcurrentHashMap<>();
    /** 每个记录当前的任务; 被暂停或取消的任务已不在这里, 发现后自行停止 */
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    /** 监听者, 按来源 */
    private final Map<String, EventListener> listeners = new ConcurrentHashMap<>();
    /**
     * Created on the first start, sized from DownloadConfig.maxRunning at that moment.
     */
    private ExecutorService executor;
    /**
     * Highest notification id handed out; each new record takes the next one, so ids stay unique
     * across restarts.
     */
    private int lastNotificationId;

    private DownloadEngine() {
        prefs = AppContext.getPreferences(PREFS_NAME);
        // Each stored value is one record's JSON. An entry that fails to parse is logged and
        // skipped, but left in the preferences.
        for (Object value : prefs.getAll().values()) {
            try {
                DownloadInfo info = new DownloadInfo(new JSONObject(String.valueOf(value)));
                // 上次进程结束时还没完成的下载, 现在没有在跑
                if (isActive(info.getStatus())) {
                    info.setStatus(DownloadInfo.STATUS_PAUSED);
                    save(info);
                }
                records.put(info.getId(), info);
                // Numbering continues after the largest saved id: saved ids 3 and 7 give the next
                // new record 8.
                lastNotificationId = Math.max(lastNotificationId, info.getNotificationId());
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public static DownloadEngine getInstance() {
        if (instance == null) {
            synchronized (DownloadEngine.class) {
                if (instance == null) {
                    instance = new DownloadEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 以 source 发起的下载, 其事件交给 listener (isAsync 为 true 时在后台线程回调, 否则在引擎的线程上)
     */
    public void register(EventListener listener, String source) {
        // One listener per source: registering again under the same source replaces the earlier
        // one.
        listeners.put(source, listener);
    }

    public DownloadInfo getById(String id) {
        // ConcurrentHashMap rejects a null key, so an empty or null id returns null here instead
        // of throwing.
        return TextUtils.isEmpty(id) ? null : records.get(id);
    }

    public DownloadInfo getByNotificationId(int notificationId) {
        // Linear scan over all records; the first match is returned.
        for (DownloadInfo info : records.values()) {
            if (info.getNotificationId() == notificationId) {
                return info;
            }
        }
        return null;
    }

    /**
     * 下载 url 到 dir + fileName (fileName 为空时用 id 的 md5 加 ".apk")。
     * <p>同一 id 已有记录时: 正在下载则不动; 已完成且文件完好则再发一次完成事件; 暂停或失败则继续;
     * 已取消或文件已不完好则从头下载。preload 为 "true" 表示预下载, 用户发起的调用 (null) 接手预下载的记录。</p>
     *
     * @param key   所属广告的缓存 key
     * @param id    下载 id, 记录按它查找
     * @param token 广告给出的 token, 下载不用它, 不记录
     * @return 这个下载的记录
     */
    public DownloadInfo download(String url, String key, String dir, String fileName, String packageName,
                                 String appName, String source, String id, String token, String preload) {
        boolean isPreload = "true".equals(preload);
        DownloadInfo info;
        // Lookup and insertion happen under the engine lock, so two concurrent calls for the same
        // id share one record and one notification id.
        synchronized (this) {
            info = records.get(id);
            if (info == null) {
                info = new DownloadInfo(id, ++lastNotificationId);
                records.put(id, info);
            }
        }
        // Status to announce after saving; 0 means the call started or finished nothing, so no
        // event is sent.
        int announce = 0;
        synchronized (info) {
            // Every call rebinds the record to the caller's ad key, package, app name and source,
            // so later events go to the latest caller's listener.
            info.setOwner(key, packageName, appName, source);
            if (!isPreload) {
                // A user call turns a preload record into a normal one. A preload call leaves the
                // flag alone unless the download restarts from scratch below.
                info.setPreload(false);
            }
            int status = info.getStatus();
            if (isActive(status)) {
                // 已在下载
            } else if (status == DownloadInfo.STATUS_FINISHED && isIntact(info)) {
                announce = DownloadInfo.STATUS_FINISHED;
            } else if (status == DownloadInfo.STATUS_PAUSED || status == DownloadInfo.STATUS_FAILED) {
                announce = start(info);
            } else {
                // Any other case, such as a cancelled record or a finished one whose file is gone
                // or altered, starts over: old files are removed and the target is reset.
                deleteFiles(info);
                // With no file name, the file is named after the md5 of the id with ".apk"
                // appended.
                info.setTarget(url, dir, TextUtils.isEmpty(fileName) ? Md5Utils.md5Hex(id) + ".apk" : fileName);
                info.setPreload(isPreload);
                info.setProgress(0);
                info.setMd5("");
                announce = start(info);
            }
        }
        // Saving and announcing happen outside the record's lock, and the listener is called only
        // after the record is stored.
        save(info);
        if (announce != 0) {
            announce(info, announce, 0, "");
        }
        return info;
    }

    /**
     * 暂停排队中或下载中的下载, 已收到的数据留在 ".tmp" 里供继续
     */
    public void pause(DownloadInfo info) {
        synchronized (info) {
            if (!isActive(info.getStatus())) {
                return;
            }
            // Removing the task is what stops it. The running Task finds it is no longer current
            // at its next write and returns, leaving the .tmp file in place.
            tasks.remove(info.getId());
            info.setStatus(DownloadInfo.STATUS_PAUSED);
        }
        save(info);
        announce(info, DownloadInfo.STATUS_PAUSED, 0, "");
    }

    /**
     * 继续暂停或失败的下载, 从已收到的位置请求 (服务器不支持 Range 时从头)
     */
    public void resume(DownloadInfo info) {
        synchronized (info) {
            if (info.getStatus() != DownloadInfo.STATUS_PAUSED && info.getStatus() != DownloadInfo.STATUS_FAILED) {
                return;
            }
            // A new Task replaces any earlier one and resumes from the length of the .tmp file.
            start(info);
        }
        save(info);
        // The event is WAITING because the new Task has only been queued so far.
        announce(info, DownloadInfo.STATUS_WAITING, 0, "");
    }

    /**
     * 取消未完成的下载并删除已收到的数据; 记录保留为已取消
     */
    public void cancel(DownloadInfo info) {
        synchronized (info) {
            // Finished downloads are left alone, so a completed APK is never deleted here.
            if (info.getStatus() == DownloadInfo.STATUS_FINISHED || info.getStatus() == DownloadInfo.STATUS_CANCELLED) {
                return;
            }
            tasks.remove(info.getId());
            info.setStatus(DownloadInfo.STATUS_CANCELLED);
            info.setProgress(0);
            // Files are deleted under the lock, and a Task writes only under the same lock after
            // checking it is current, so no bytes land after the delete.
            deleteFiles(info);
        }
        save(info);
        announce(info, DownloadInfo.STATUS_CANCELLED, 0, "");
    }

    private static boolean isActive(int status) {
        return status == DownloadInfo.STATUS_WAITING || status == DownloadInfo.STATUS_STARTED
                || status == DownloadInfo.STATUS_DOWNLOADING;
    }

    /**
     * 完成的文件还在, 且与完成时的 md5 一致
     */
    private static boolean isIntact(DownloadInfo info) {
        File file = new File(info.getSavePath() + info.getFileName());
        try {
            // A missing file, an md5 mismatch or any read error all count as not intact, which
            // makes download start over.
            return FileUtils.isExistingFile(file) && FileUtils.verifyMd5(file, info.getMd5());
        } catch (Exception e) {
            return false;
        }
    }

    private static void deleteFiles(DownloadInfo info) {
        // A record that never got a target has no file name and nothing to delete.
        if (info.getFileName() != null) {
            File file = new File(info.getSavePath() + info.getFileName());
            file.delete();
            // The partial file sits next to the target with a .tmp suffix.
            new File(file.getPath() + ".tmp").delete();
        }
    }

    /** 调用时持有 info 的锁 */
    private int start(DownloadInfo info) {
        Task task = new Task(info);
        // The task is registered before it is queued, so it is already current when a pool thread
        // runs it.
        tasks.put(info.getId(), task);
        info.setStatus(DownloadInfo.STATUS_WAITING);
        executor().execute(task);
        return DownloadInfo.STATUS_WAITING;
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            // The pool size is fixed at creation.
            executor = Executors.newFixedThreadPool(DownloadConfig.maxRunning);
        }
        return executor;
    }

    private void save(DownloadInfo info) {
        try {
            // 在锁内写, 保存的顺序与状态变化的顺序一致
            synchronized (info) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                prefs.edit().putString(info.getId(), info.toJson().toString()).apply();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void announce(DownloadInfo info, int status, int errorCode, String message) {
        // A record without a source, or a source with no registered listener, gets no events.
        final EventListener listener = info.getSource() == null ? null : listeners.get(info.getSource());
        if (listener == null) {
            return;
        }
        final EventData data = new EventData(new DownloadEvent(info, status, errorCode, message));
        if (listener.isAsync()) {
            // Async listeners are called through AppContext.execute. Others are called on the
            // current thread, which inside change is a pool thread holding the record's lock.
            AppContext.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onEvent(DownloadEngine.this, data);
                }
            });
        } else {
            listener.onEvent(this, data);
        }
    }

    /**
     * 请求 address; offset 大于 0 时只要其后的部分
     */
    private static HttpURLConnection connect(String address, long offset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // 要原样的字节, 长度和续传位置才对得上
        connection.setRequestProperty("Accept-Encoding", "identity");
        if (offset > 0) {
            // Example: a 4000-byte .tmp sends "bytes=4000-", asking for the rest of the file.
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return connection;
    }

    /**
     * One download attempt; it stops quietly as soon as it is no longer the current task for its
     * record.
     */
    private final class Task implements Runnable {
        private final DownloadInfo info;

        Task(DownloadInfo info) {
            this.info = info;
        }

        private boolean isCurrent() {
            // Identity comparison: a replaced or removed task is no longer current, even for the
            // same id.
            return tasks.get(info.getId()) == this;
        }

        /**
         * 仍是当前任务时改为 status 并发出事件; 事件在锁内发出, 同时的暂停、取消的事件不会被它超过
         */
        private boolean change(int status, int progress) {
            synchronized (info) {
                if (!isCurrent()) {
                    return false;
                }
                info.setStatus(status);
                info.setProgress(progress);
                announce(info, status, 0, "");
            }
            return true;
        }

        private void fail(String message) {
            synchronized (info) {
                if (!isCurrent()) {
                    return;
                }
                // Removing the task keeps the status FAILED until download or resume starts a new
                // one.
                tasks.remove(info.getId());
                info.setStatus(DownloadInfo.STATUS_FAILED);
            }
            save(info);
            announce(info, DownloadInfo.STATUS_FAILED, DownloadEvent.ERROR_DOWNLOAD, message);
        }

        @Override
        public void run() {
            File target;
            synchronized (info) {
                // The task may have been paused or cancelled while it waited in the queue.
                if (!isCurrent()) {
                    return;
                }
                target = new File(info.getSavePath() + info.getFileName());
            }
            File temp = new File(target.getPath() + ".tmp");
            HttpURLConnection connection = null;
            InputStream in = null;
            FileOutputStream out = null;
            try {
                // Bytes already in the .tmp file are the resume point; no file means a full
                // download.
                long offset = temp.exists() ? temp.length() : 0;
                connection = connect(info.getUrl(), offset);
                int code = connection.getResponseCode();
                info.setStatusCode(code);
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    // 续传位置也可能已失效, 下次从头
                    temp.delete();
                    fail("http " + code);
                    return;
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    // A 200 means the server ignored the Range and is sending the whole file, so
                    // writing starts over.
                    offset = 0;
                }
                long length = connection.getContentLengthLong();
                // Example: offset 4000 and a 206 with 6000 bytes give total 10000 and a starting
                // progress of 40. An unknown length gives -1, and progress then stays 0 until
                // completion.
                long total = length < 0 ? -1 : offset + length;
                FileUtils.ensureFile(temp);
                in = connection.getInputStream();
                // Appends only when resuming; with offset 0 the .tmp is truncated.
                out = new FileOutputStream(temp, offset > 0);
                long received = offset;
                int progress = total > 0 ? (int) (received * 100 / total) : 0;
                // False means the task was paused or cancelled meanwhile, so it stops without
                // saving.
                if (!change(DownloadInfo.STATUS_STARTED, progress)) {
                    return;
                }
                // Only this point and the end save the record; the percentages in between live in
                // memory only.
                save(info);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked and written under the lock, so a pause or cancel takes effect before
                    // the next chunk.
                    synchronized (info) {
                        if (!isCurrent()) {
                            return;
                        }
                        out.write(buffer, 0, n);
                    }
                    received += n;
                    int percent = total > 0 ? (int) (received * 100 / total) : 0;
                    // At most one event per percentage point, however many reads the file takes.
                    if (percent != progress) {
                        progress = percent;
                        if (!change(DownloadInfo.STATUS_DOWNLOADING, progress)) {
                            return;
                        }
                    }
                }
                // Closed before renaming, so every byte is in the .tmp file.
                out.close();
                synchronized (info) {
                    if (!isCurrent()) {
                        return;
                    }
                    // Any old target is removed first, since File.renameTo does not promise to
                    // replace an existing file.
                    target.delete();
                    if (!temp.renameTo(target)) {
                        throw new IOException("rename fail: " + target);
                    }
                    // The md5 is stored so that a later download call can check that the file is
                    // unchanged before reusing it.
                    info.setMd5(Md5Utils.md5File(target));
                    info.setProgress(100);
                    info.setStatus(DownloadInfo.STATUS_FINISHED);
                    tasks.remove(info.getId());
                }
                save(info);
                announce(info, DownloadInfo.STATUS_FINISHED, 0, "");
            } catch (Throwable e) {
                Logger.error(e);
                // Any error, including a failed rename, marks the download failed unless the task
                // was already replaced. The .tmp is kept so that a later resume continues from it.
                fail(String.valueOf(e));
            } finally {
                IoUtils.close(in, out);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
