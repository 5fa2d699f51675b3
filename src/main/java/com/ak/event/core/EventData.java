package com.ak.event.core;

/**
 * 一次事件; data 为事件内容 (广播的 Intent、下载事件等)
 */
public class EventData {

    /**
     * Cast by source: an Intent from BroadcastRegistry, a DownloadEvent for download changes.
     */
    public Object data;

    public EventData(Object data) {
        this.data = data;
    }
}
