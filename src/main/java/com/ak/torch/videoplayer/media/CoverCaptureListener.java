/*
 * Callback pair for a cover capture; each capture calls one of them.
 */
package com.ak.torch.videoplayer.media;

import android.graphics.Bitmap;

/**
 * 从视频截取封面的结果，在主线程回调
 */
public interface CoverCaptureListener {

    /**
     * Receives the captured first frame, never null.
     */
    void onCoverCaptured(Bitmap bitmap);

    /**
     * Called when the source could not be read or no frame was returned.
     */
    void onCoverCaptureFailed();
}
