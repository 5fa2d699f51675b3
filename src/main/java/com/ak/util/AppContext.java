/*
 * Holds the process-wide application Context and helpers built on it: system services,
 * preferences, permission checks and toasts, plus a main-thread poster, a cached thread pool and
 * id generators. Tasks passed to runWhenReady before setContext wait in pending and run once
 * setContext stores the context. The lock on pending makes runWhenReady's check and setContext's
 * swap atomic, so no task is queued after the list is drained. The context accessors need
 * setContext to have been called first.
 */
package com.ak.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ak.util.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 进程内的应用上下文：由内核启动时设置，提供系统服务、主线程和后台线程。
 */
public final class AppContext {
    /**
     * volatile so every thread sees the context once it is set.
     */
    private static volatile Context context;
    /** 上下文设置之前登记的任务 */
    private static final List<Runnable> pending = new ArrayList<>();
    /**
     * Counter for getId; it starts at 0, so the first id is 1.
     */
    private static final AtomicLong lastId = new AtomicLong();
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 内核启动时传入应用的Context，并执行此前等待的任务
     */
    public static void setContext(Context ctx) {
        List<Runnable> ready;
        synchronized (pending) {
            // Stores the application context, so an Activity passed in is not the object kept.
            context = ctx.getApplicationContext();
            // The tasks run after the lock is released, so they do not hold pending while they
            // execute; a task that calls runWhenReady finds context set and runs at once.
            ready = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable task : ready) {
            task.run();
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 上下文已设置时立即在当前线程执行，否则等到setContext时执行
     */
    public static void runWhenReady(Runnable task) {
        synchronized (pending) {
            if (context == null) {
                pending.add(task);
                return;
            }
        }
        // Runs outside the lock, on the calling thread.
        task.run();
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    public static Object getSystemService(String name) {
        return context.getSystemService(name);
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 是否拥有权限；没有时记录是哪个操作(reason)需要它
     */
    public static boolean hasPermission(String reason, String permission) {
        boolean granted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            Logger.debug(reason + " needs " + permission);
        }
        return granted;
    }

    public static SharedPreferences getPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 在主线程执行
     */
    public static void post(Runnable task) {
        // Each call creates a new Handler on the main looper; the task runs on the main thread
        // after any messages already queued there.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * 在后台线程执行
     */
    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * 在主线程弹出短时Toast
     */
    public static void showToast(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context as it is when the toast runs.
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 进程内唯一的id，每次调用递增，如"1"、"2"
     */
    public static String getId() {
        return String.valueOf(lastId.incrementAndGet());
    }

    /**
     * 每次请求新的随机id
     */
    public static String getRequestId() {
        return UUID.randomUUID().toString();
    }
}
