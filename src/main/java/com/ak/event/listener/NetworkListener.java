package com.ak.event.listener;

public interface NetworkListener {

    /**
     * true: 只在连着 wifi 时回调
     */
    boolean isWifiOnly();

    /**
     * Called on the broadcast's own thread and never moved to a background thread.
     */
    void onConnectivityChanged(NetworkSource source, NetworkEvent event);
}
