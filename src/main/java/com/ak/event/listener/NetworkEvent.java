package com.ak.event.listener;

/**
 * 网络变化事件; action 为收到的广播 action
 */
public class NetworkEvent {

    /**
     * Equals the action the listener registered with BroadcastRegistry.
     */
    public String action;

    public NetworkEvent(String action) {
        this.action = action;
    }
}
