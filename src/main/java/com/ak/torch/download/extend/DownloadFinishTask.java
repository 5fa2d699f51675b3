/*
 * Background step for a finished download. It checks the APK's MD5 and, on success, dispatches the
 * event for the linked ad and stores the ad in the disk cache. On a mismatch it deletes the file
 * and feeds the event back into the manager as a failure.
 */
package com.ak.torch.download.extend;

import android.text.TextUtils;

import com.ak.downloader.DownloadEvent;
import com.ak.downloader.model.DownloadInfo;
import com.ak.event.core.EventData;
import com.ak.event.core.EventSource;
import com.ak.file.FileUtils;
import com.ak.threadpool.kernel.PriorityRunnable;
import com.ak.torch.model.TorchAd;
import com.ak.torch.core.cache2.DiskCacheManager;
import com.ak.util.log.Logger;

import java.io.File;

final class DownloadFinishTask extends PriorityRunnable {
  DownloadFinishTask(ApkDownloadManager apkDownloadManager, String name, DownloadInfo downloadInfo, DownloadEvent event, EventData eventData, EventSource eventSource) {
    super(name, 1);
    this.manager = apkDownloadManager;
    this.downloadInfo = downloadInfo;
    this.event = event;
    this.eventData = eventData;
    this.eventSource = eventSource;
  }

  @Override
  public final void run() {
    super.run();
    File apkFile = new File(this.downloadInfo.getSavePath() + this.downloadInfo.getFileName());
    // The ad comes from adsByKey. When that has none, pendingAds supplies it for the disk cache
    // only, so those downloads are cached but not dispatched.
    TorchAd cachedAd = (TorchAd) this.manager.adsByKey.get(this.downloadInfo.getKey());
    try {
      if (FileUtils.verifyMd5(apkFile, this.downloadInfo.getMd5())) {
        if (cachedAd != null) {
          this.manager.dispatchDownload(this.event, cachedAd);
        }
        if (!TextUtils.isEmpty(this.downloadInfo.getKey())) {
          if (cachedAd == null && this.manager.pendingAds != null) {
            cachedAd = (TorchAd) this.manager.pendingAds.get(this.downloadInfo.getKey());
          }
          DiskCacheManager.getInstance().cacheEntry(cachedAd);
        }
      } else {
        // Checksum mismatch: drop the file and re-dispatch the event as a failure
        apkFile.delete();
        this.event.status = DownloadInfo.STATUS_FAILED;
        this.event.errorCode = 13060012;
        // The failure message is the engine status code as text.
        this.event.message = new StringBuilder().append(this.downloadInfo.getStatusCode()).toString();
        this.eventData.data = this.event;
        // Re-entering onEvent with STATUS_FAILED takes its non-finished branch, so listeners see
        // the failure only when the key is in adsByKey.
        this.manager.onEvent(this.eventSource, this.eventData);
      }
    } catch (Exception e) {
      // Any exception, including one thrown by a listener, is only logged.
      Logger.error(e);
    }
  }

  private ApkDownloadManager manager;

  private DownloadInfo downloadInfo;

  private DownloadEvent event;

  private EventData eventData;

  private EventSource eventSource;
}
