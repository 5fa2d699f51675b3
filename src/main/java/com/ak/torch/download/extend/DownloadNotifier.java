package com.ak.torch.download.extend;

import com.ak.downloader.DownloadEvent;
import com.ak.downloader.model.DownloadInfo;
import com.ak.notification.DownloadNotification;
import com.ak.notification.DownloadNotificationHelper;
import com.ak.torch.model.TorchAd;
import com.ak.util.AppContext;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Download notifications: follow the download state; a click pauses, resumes or installs
 */
final class DownloadNotifier implements DownloadStateListener {

  /**
   * Notifications are only updated here; starting, pausing and installing go back through this
   * manager.
   */
  private final ApkDownloadManager manager;
  private final DownloadNotificationHelper helper = new DownloadNotificationHelper();

  DownloadNotifier(ApkDownloadManager manager) {
    this.manager = manager;
  }

  /**
   * Only makes sure the notification exists; its shown state comes from the following download
   * events.
   */
  void notifyStarted(int id, String appName) {
    helper.getOrCreateNotification(id, appName);
  }

  /**
   * The user took over a running pre-download
   */
  void notifyResumed(int id, String appName) {
    helper.getOrCreateNotification(id, appName);
    helper.showRunning(id, appName);
  }

  /**
   * Downloaded but not installed: shows text; a click installs
   */
  void notifyMessage(int id, String text) {
    helper.showNotInstalled(id, text);
  }

  @Override
  public void onDownloadEvent(DownloadEvent event, TorchAd ad) {
    // Read before the switch so the finish Runnable captures final local copies.
    final int id = event.info.getNotificationId();
    final String name = event.info.getAppName();
    switch (event.status) {
      case DownloadInfo.STATUS_WAITING:
        // Started again (resume, retry): a finished or failed notification is updated too
        helper.getOrCreateNotification(id, name);
        helper.showRunning(id, name);
        break;
      case DownloadInfo.STATUS_STARTED:
        helper.showRunning(id, name);
        break;
      case DownloadInfo.STATUS_DOWNLOADING:
        helper.updateProgress(id, event.info.getProgress(), name);
        break;
      case DownloadInfo.STATUS_PAUSED:
        helper.showPaused(id, name);
        break;
      case DownloadInfo.STATUS_CANCELLED:
        // A cancelled download loses its notification instead of showing a cancelled state.
        helper.cancelNotification(id);
        break;
      case DownloadInfo.STATUS_FINISHED:
        // The finish event comes from a background thread; the delayed update needs the main Looper
        AppContext.post(new Runnable() {
          @Override
          public void run() {
            helper.finishAfterDelay(id, name);
          }
        });
        break;
      case DownloadInfo.STATUS_FAILED:
        helper.showError(id, name);
        break;
      // Other statuses leave the notification as it is.
      default:
        break;
    }
  }

  @Override
  public void onNotificationAction(String action, int notificationId, String name, DownloadInfo info, TorchAd ad) {
    // Any action other than actionRunning, an unknown one included, takes the else branch.
    if (DownloadNotification.actionRunning.equals(action)) {
      // Pauses the download (reports 44)
      manager.pauseDownload(ad);
    } else {
      // Paused, failed: resume; finished, not installed: install (open when installed, download
      // again when the file is gone)
      manager.startDownload(ad.getAdData().getId(), "", 1);
    }
  }

  /**
   * Removes the app's download notification once it is installed
   */
  @Override
  public void onPackageAdded(String packageName, ConcurrentHashMap downloadInfos) {
    // Each value of the raw map is cast, so a value that is not a DownloadInfo throws
    // ClassCastException.
    for (Object value : downloadInfos.values()) {
      DownloadInfo info = (DownloadInfo) value;
      // Every download with the same package name loses its notification, not just the first.
      if (packageName.equals(info.getPackageName())) {
        helper.cancelNotification(info.getNotificationId());
      }
    }
  }

  // Notifications ignore the network (CallbackDispatcher resumes failed downloads)
  @Override
  public void onNetworkChanged(boolean wifi, ConcurrentHashMap downloadInfos) {
  }
}
