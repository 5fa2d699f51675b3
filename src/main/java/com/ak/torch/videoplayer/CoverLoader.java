/*
 * Finds a cover image for a player's ad and shows it on the MediaLoader's CoverView. onSizeChanged
 * stores the video size and picks a source from the ad extras: a local file is decoded at once, an
 * http or https URL goes to Downloader with this object as listener, and an empty URL makes
 * VideoCapturer grab a frame from the video. The download and capture callbacks then decode or
 * take the bitmap and display it, and release() recycles the last bitmap held.
 */
package com.ak.torch.videoplayer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.ak.util.log.Logger;
import com.ak.download.DownloadListener;
import com.ak.download.Downloader;
import com.ak.torch.action.AdActionHandler;
import com.ak.torch.config.CachePaths;
import com.ak.torch.videoplayer.container.PlayerContainer;
import com.ak.torch.videoplayer.media.CoverCaptureListener;
import com.ak.torch.videoplayer.media.VideoCapturer;
import com.ak.torch.videoplayer.util.CvsUtil;
import com.ak.torch.videoplayer.view.CoverView;

import java.io.File;

import org.json.JSONObject;

/**
 * 封面获取器
 */
public final class CoverLoader implements DownloadListener, CoverCaptureListener {

    /**
     * 播放器
     */
    private PlayerContainer player = null;

    /**
     * 封面图
     */
    private Bitmap coverBitmap = null;

    /**
     * 视频宽
     */
    private int videoWidth = 0;
    /**
     * 视频高
     */
    private int videoHeight = 0;

    public CoverLoader(PlayerContainer player) {
        this.player = player;
    }

    /**
     * 视频画面大小发生变化
     */
    public final void onSizeChanged(int videoWidth, int videoHeight) {

        // 视频画面分辨率
        this.videoWidth = videoWidth;
        // The size is stored before the ad check, and the download callback decodes with whatever
        // size was stored most recently.
        this.videoHeight = videoHeight;

        // 视频封面地址
        AdActionHandler entry = player.getAdInfo();
        if (entry == null) {
            return;
        }

        // 封面地址
        JSONObject extras = entry.getExtras();
        // optString yields an empty string for a missing key, which sends control to the
        // frame-capture branch.
        String coverUrl = extras.optString(VideoConstants.KEY_COVER_URL);

        // 检查封面问题地址
        if (!TextUtils.isEmpty(coverUrl)) {
            // A URL with any other scheme matches neither branch, so no cover is loaded and no
            // capture is tried.
            if (coverUrl.startsWith(VideoConstants.FILE_PREFIX)) { // 本地文件
                coverBitmap = CvsUtil.decodeBitmap(new File(Uri.parse(coverUrl).getPath()), this.videoWidth, this.videoHeight);
                showCover(coverBitmap);
            } else if (coverUrl.startsWith(VideoConstants.HTTP_PREFIX) ||
                    coverUrl.startsWith(VideoConstants.HTTPS_PREFIX))  // 下载图片
            {
                // The unit id is the download key; onCompleted and onFailed compare it with the
                // current ad's unit id to ignore results for other ads.
                Downloader.getInstance().download(coverUrl, CachePaths.getAdResDir(),
                        "", entry.getUnitId(), this);
            }
        } else {  // 通过视频本身截取封面图
            VideoCapturer.capture(extras.optString(VideoConstants.VIDEO_URL_KEY), this);
        }
    }

    /**
     * 下载成功
     */
    @Override
    public final void onCompleted(String key, File file) {

        // 视频封面地址
        AdActionHandler entry = player.getAdInfo();
        if (entry == null) {
            return;
        }

        // The null check keeps a cover that is already set from being replaced by a later
        // download.
        if (entry.getUnitId().equals(key) && coverBitmap == null) {
            coverBitmap = CvsUtil.decodeBitmap(file, this.videoWidth, this.videoHeight);
            showCover(coverBitmap);
        }
    }

    /**
     * 下载失败
     *
     * @param key 失败
     * @param url 封面地址
     */
    @Override
    public final void onFailed(String key, String url) {

        // 视频封面地址
        AdActionHandler entry = player.getAdInfo();
        if (entry == null) {
            return;
        }

        if (entry.getUnitId().equals(key)) {
            Logger.debug("cover download fail.\nkey:" + entry.getUnitId());
        }
    }

    /**
     * 封面截取成功
     *
     * @param bitmap 视频截取
     */
    @Override
    public void onCoverCaptured(Bitmap bitmap) {
        this.coverBitmap = bitmap;
        showCover(coverBitmap);
    }

    /**
     * 截取封面失败
     */
    @Override
    public void onCoverCaptureFailed() {

        // 视频封面地址
        AdActionHandler entry = player.getAdInfo();
        if (entry == null) {
            return;
        }
        Logger.debug("cover capture fail.\nkey:" + entry.getUnitId());
    }

    /**
     * 给视频封面图赋值
     */
    private void showCover(Bitmap cover) {
        // Recycled or missing bitmaps are skipped, as is a MediaLoader that has no CoverView.
        if (cover != null && !cover.isRecycled()) {
            CoverView display = player.getMediaLoader().getCoverView();
            if (display != null) {
                display.setCoverDrawable(new BitmapDrawable(cover));
            }
        }
    }

    /**
     * 视频销毁，释放资源
     */
    public final void release() {
        if (coverBitmap != null) {
            coverBitmap.recycle();
        }
    }

}
