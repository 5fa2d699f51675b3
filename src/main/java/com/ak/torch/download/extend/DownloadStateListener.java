package com.ak.torch.download.extend;

import com.ak.downloader.DownloadEvent;
import com.ak.downloader.model.DownloadInfo;
import com.ak.torch.model.TorchAd;

import java.util.concurrent.ConcurrentHashMap;

/**
 * ApkDownloadManager hands download events, broadcasts and notification clicks to its listeners
 * (notifications, callbacks). downloadInfos holds the downloads this process has seen, by
 * notification id.
 */
interface DownloadStateListener {

  /**
   * packageName is matched against each DownloadInfo's package name by the listeners.
   */
  void onPackageAdded(String packageName, ConcurrentHashMap downloadInfos);

  void onDownloadEvent(DownloadEvent event, TorchAd ad);

  /**
   * A download notification was clicked; action is one of DownloadNotification.action*
   */
  void onNotificationAction(String action, int notificationId, String name, DownloadInfo info, TorchAd ad);

  /**
   * wifi is the new connection state; listeners may ignore it.
   */
  void onNetworkChanged(boolean wifi, ConcurrentHashMap downloadInfos);
}
