package com.ak.torch.download.extend;

import com.ak.downloader.DownloadEngine;
import com.ak.downloader.DownloadEvent;
import com.ak.downloader.model.DownloadInfo;
import com.ak.torch.core.report.ErrorReport;
import com.ak.torch.core.report.TrackingRequest;
import com.ak.torch.core.uninstall.UninstallCache;
import com.ak.torch.model.TorchAd;
import com.ak.util.AppContext;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts on download results: a finished download reports 42 and is installed, a failed one reports
 * an error, an installed app reports 51. Apks waiting to be installed go to the shell's callback;
 * without one they are kept until it is set.
 */
final class CallbackDispatcher implements DownloadStateListener {

  private final ManagerHandler handler;
  private volatile ApkCallBackProxy callback;
  /** Events not yet handed to the shell, by package (the latest per app) */
  private final ConcurrentHashMap<String, ApkEvent> pending = new ConcurrentHashMap<>();

  CallbackDispatcher(ManagerHandler handler) {
    this.handler = handler;
  }

  void setCallback(ApkCallBackProxy callback) {
    this.callback = callback;
    // Events kept while no shell callback was set are sent now.
    flush();
  }

  void addPending(String key, ApkEvent event) {
    // A newer event for the same package replaces an unsent older one.
    pending.put(key, event);
    flush();
  }

  private void flush() {
    // The callback is read once, so one flush always sends to the same target.
    final ApkCallBackProxy target = callback;
    if (target == null) {
      return;
    }
    for (String key : pending.keySet()) {
      // remove returns null if a concurrent flush already took the event, so each event is posted
      // once.
      final ApkEvent event = pending.remove(key);
      if (event != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            target.onApkEvent(event);
          }
        });
      }
    }
  }

  /**
   * The apk is on the device: reports the install start (43), hands it to the shell and installs
   * it on the main thread
   *
   * @param type as ApkEvent.type
   */
  void onApkReady(TorchAd ad, DownloadInfo info, File apk, int type) {
    // Order: 43 first, then the shell is told, then the installer opens.
    new TrackingRequest(ad, 43, 0, 0).track();
    // Keyed by package, so only the latest event per app waits for the shell.
    addPending(info.getPackageName(), ApkEvent.create(type, ad, info.getMd5()));
    handler.install(ad, info, apk);
  }

  @Override
  public void onDownloadEvent(DownloadEvent event, TorchAd ad) {
    DownloadInfo info = event.info;
    switch (event.status) {
      case DownloadInfo.STATUS_CANCELLED:
        handler.manager.getInstallListeners().remove(info.getId());
        break;
      case DownloadInfo.STATUS_FINISHED:
        // 42 was already reported when the user took over the pre-download
        if (!ReportedAds.contains(AppContext.getContext(), ad.getAdData().getDesc())) {
          new TrackingRequest(ad, 42, 0, 0).track();
        }
        // Path is built by plain concatenation, so the save path must end with a separator.
        onApkReady(ad, info, new File(info.getSavePath() + info.getFileName()), ApkEvent.TYPE_DOWNLOADED);
        break;
      case DownloadInfo.STATUS_FAILED:
        new ErrorReport(event.errorCode, event.message)
            .setAdId(ad.getAdData().getUrl())
            .setAdSpaceId(ad.getTorchInfo().getAdSpaceId())
            .send();
        break;
      default:
        break;
    }
  }

  /**
   * Installed: the ads waiting for this app report 51 and the install reminder is dropped
   */
  @Override
  public void onPackageAdded(String packageName, ConcurrentHashMap downloadInfos) {
    AdKeyRegistry installListeners = handler.manager.getInstallListeners();
    // Copied because matching ids are removed from the registry inside the loop.
    for (String id : new HashSet<>(installListeners.downloadIds())) {
      DownloadInfo info = DownloadEngine.getInstance().getById(id);
      if (info != null && packageName.equals(info.getPackageName())) {
        for (String key : installListeners.remove(id)) {
          // Ads no longer cached are skipped and send no 51.
          TorchAd ad = handler.manager.findAd(key);
          if (ad != null) {
            new TrackingRequest(ad, 51, 0, 0).track();
          }
        }
      }
    }
    // An installed app needs no install reminder and no pending shell event. The event is dropped
    // only if it has not been sent yet.
    UninstallCache.removeAll(Collections.singleton(packageName));
    pending.remove(packageName);
  }

  /**
   * On wifi, failed downloads go on
   */
  @Override
  public void onNetworkChanged(boolean wifi, ConcurrentHashMap downloadInfos) {
    // Only a switch to wifi resumes downloads. Losing wifi pauses nothing here.
    if (wifi) {
      for (Object value : downloadInfos.values()) {
        DownloadInfo info = (DownloadInfo) value;
        if (info.getStatus() == DownloadInfo.STATUS_FAILED) {
          DownloadEngine.getInstance().resume(info);
        }
      }
    }
  }

  // Notification clicks are DownloadNotifier's
  @Override
  public void onNotificationAction(String action, int notificationId, String name, DownloadInfo info, TorchAd ad) {
  }
}
