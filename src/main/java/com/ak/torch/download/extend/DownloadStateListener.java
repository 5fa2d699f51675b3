package com.ak.torch.download.extend;

import com.ak.downloader.DownloadEvent;
import com.ak.downloader.model.DownloadInfo;
import com.ak.torch.model.TorchAd;

import java.util.concurrent.ConcurrentHashMap;

/**
 * ApkDownloadManager 把下载事件、广播和通知栏点击分发给它的监听者 (通知栏、回调分发)。
 * downloadInfos 为本进程见过的下载, 按通知 id。
 */
interface DownloadStateListener {

  void onPackageAdded(String packageName, ConcurrentHashMap downloadInfos);

  void onDownloadEvent(DownloadEvent event, TorchAd ad);

  /**
   * 点击了下载通知; action 为 DownloadNotification.action*
   */
  void onNotificationAction(String action, int notificationId, String name, DownloadInfo info, TorchAd ad);

  void onNetworkChanged(boolean wifi, ConcurrentHashMap downloadInfos);
}
