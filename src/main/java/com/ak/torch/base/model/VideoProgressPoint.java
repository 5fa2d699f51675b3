package com.ak.torch.base.model;

/**
 * A point in a video ad: once playback passes second, event 80 is reported with eventId as its
 * component type.
 */
public final class VideoProgressPoint {
    public final int second;
    public final int eventId;

    public VideoProgressPoint(int second, int eventId) {
        this.second = second;
        this.eventId = eventId;
    }
}
