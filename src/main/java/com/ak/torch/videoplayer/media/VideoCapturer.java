/*
 * Takes one frame at time 0 from a local file or network video and returns it through a
 * CoverCaptureListener. The reading runs in a task handed to AppContext.execute, and the result is
 * delivered in a second task handed to AppContext.post, which calls one of the two listener
 * methods.
 */
package com.ak.torch.videoplayer.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.ak.torch.videoplayer.VideoConstants;
import com.ak.util.AppContext;
import com.ak.util.log.Logger;

import java.util.HashMap;

/**
 * 从视频截取第一帧作封面：后台线程读取，主线程回调
 */
public final class VideoCapturer {

    /**
     * @param videoUrl 视频地址，file:// 本地文件或网络地址
     * @param listener 结果回调
     */
    public static void capture(final String videoUrl, final CoverCaptureListener listener) {
        // Returns at once; the result comes only through the listener.
        AppContext.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // Local file URLs are turned into a plain path for the path-based
                    // setDataSource.
                    if (videoUrl.startsWith(VideoConstants.FILE_PREFIX)) {
                        retriever.setDataSource(Uri.parse(videoUrl).getPath());
                    } else {
                        // Network addresses go through the URL overload with an empty header map.
                        retriever.setDataSource(videoUrl, new HashMap<String, String>());
                    }
                    // Time 0 in microseconds; may return null if no frame can be decoded.
                    frame = retriever.getFrameAtTime(0);
                } catch (RuntimeException e) {
                    // Bad sources and decode failures end here, leaving the frame null.
                    Logger.debug("capture cover fail:" + videoUrl + "\n" + e);
                } finally {
                    // A failure while releasing is logged apart, so it does not discard a frame
                    // already taken.
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
                // Copied to a final local so the posted task can capture it.
                final Bitmap cover = frame;
                AppContext.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null frame, from an exception or a null return, reports failure
                        // instead.
                        if (cover != null) {
                            listener.onCoverCaptured(cover);
                        } else {
                            listener.onCoverCaptureFailed();
                        }
                    }
                });
            }
        });
    }
}
