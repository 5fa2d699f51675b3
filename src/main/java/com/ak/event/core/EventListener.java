package com.ak.event.core;

public interface EventListener {

    /**
     * true: 事件交给后台线程回调; false: 在发出事件的线程上同步回调 (广播为主线程)
     */
    boolean isAsync();

    /**
     * Check source before casting data, since one listener can receive events from several
     * senders.
     */
    void onEvent(EventSource source, EventData data);
}
