/*
 * A single receiver on the application context collects broadcasts for every action passed to
 * listen. For each broadcast it forwards the Intent to every EventListener, and a NetworkEvent to
 * each NetworkListener whose stored action matches. init adds the install and connectivity
 * actions, and register adds further actions or listeners. Actions are kept in a set so each one
 * is registered with the system at most once, and listen is synchronized so concurrent callers
 * cannot register the same action twice.
 */
package com.ak.event.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ak.device.ConfigUtil;
import com.ak.event.core.EventData;
import com.ak.event.core.EventListener;
import com.ak.event.core.EventSource;
import com.ak.event.listener.NetworkEvent;
import com.ak.event.listener.NetworkListener;
import com.ak.event.listener.NetworkSource;
import com.ak.util.AppContext;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广播注册器: 在应用 Context 上接收登记过的 action, 把收到的 Intent 分发给监听者。
 * <p>EventListener 收到所有登记过的广播 (EventData.data 为 Intent); NetworkListener 只收到它登记的 action。</p>
 */
public final class BroadcastRegistry extends BroadcastReceiver implements EventSource, NetworkSource {

    /**
     * The field is volatile so double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile BroadcastRegistry instance;

    /** 已经登记接收的 action */
    private final Set<String> actions = new HashSet<>();
    /**
     * onReceive iterates a snapshot, so listeners registered during a dispatch do not break the
     * loop, and addIfAbsent keeps each listener only once.
     */
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    /** 网络监听者和它关心的 action */
    private final Map<NetworkListener, String> networkListeners = new ConcurrentHashMap<>();

    public static BroadcastRegistry getInstance() {
        if (instance == null) {
            synchronized (BroadcastRegistry.class) {
                if (instance == null) {
                    instance = new BroadcastRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 接收应用安装和网络变化的广播
     */
    public static void init() {
        getInstance().listen(Intent.ACTION_PACKAGE_ADDED, ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * 另外接收这些 action 的广播 (如通知栏按钮发出的广播)
     */
    public static void register(String[] actions) {
        getInstance().listen(actions);
    }

    public void register(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void register(NetworkListener listener, String action) {
        // The map is keyed by listener, so registering the same listener again replaces its
        // action. ConcurrentHashMap rejects a null action, so every stored action is non-null.
        networkListeners.put(listener, action);
        listen(action);
    }

    private synchronized void listen(String... newActions) {
        for (String action : newActions) {
            // add returns false for an action already present, which skips a second
            // registerReceiver call for it.
            if (actions.add(action)) {
                IntentFilter filter = new IntentFilter(action);
                // 安装广播的 Intent 带 package: 数据, 过滤器要声明这个 scheme 才能匹配
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    filter.addDataScheme("package");
                }
                AppContext.getContext().registerReceiver(this, filter);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        for (final EventListener listener : listeners) {
            // Each listener gets its own EventData wrapper, but all of them share the same Intent.
            final EventData data = new EventData(intent);
            if (listener.isAsync()) {
                // Async listeners are handed to AppContext.execute and may run after onReceive
                // returns. Sync listeners run one after another on the receiving thread.
                AppContext.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(BroadcastRegistry.this, data);
                    }
                });
            } else {
                listener.onEvent(this, data);
            }
        }
        for (Map.Entry<NetworkListener, String> entry : networkListeners.entrySet()) {
            NetworkListener listener = entry.getKey();
            // An action must match exactly, and a wifi-only listener is skipped unless
            // ConfigUtil.getNetworkType() returns 1. Network listeners are always called
            // synchronously.
            if (entry.getValue().equals(action) && (!listener.isWifiOnly() || ConfigUtil.getNetworkType() == 1)) {
                listener.onConnectivityChanged(this, new NetworkEvent(action));
            }
        }
    }
}
