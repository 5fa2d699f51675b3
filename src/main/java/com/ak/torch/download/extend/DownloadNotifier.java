package com.ak.torch.download.extend;

import com.ak.downloader.DownloadEvent;
import com.ak.downloader.model.DownloadInfo;
import com.ak.notification.DownloadNotification;
import com.ak.notification.DownloadNotificationHelper;
import com.ak.torch.model.TorchAd;
import com.ak.util.AppContext;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载通知: 随下载状态更新, 点击时暂停、继续或安装
 */
final class DownloadNotifier implements DownloadStateListener {

  private final ApkDownloadManager manager;
  private final DownloadNotificationHelper helper = new DownloadNotificationHelper();

  DownloadNotifier(ApkDownloadManager manager) {
    this.manager = manager;
  }

  void notifyStarted(int id, String appName) {
    helper.getOrCreateNotification(id, appName);
  }

  /**
   * 用户接手了进行中的预下载
   */
  void notifyResumed(int id, String appName) {
    helper.getOrCreateNotification(id, appName);
    helper.showRunning(id, appName);
  }

  /**
   * 已下载未安装: 显示 text, 点击安装
   */
  void notifyMessage(int id, String text) {
    helper.showNotInstalled(id, text);
  }

  @Override
  public void onDownloadEvent(DownloadEvent event, TorchAd ad) {
    final int id = event.info.getNotificationId();
    final String name = event.info.getAppName();
    switch (event.status) {
      case DownloadInfo.STATUS_WAITING:
        // 重新开始 (继续、重试), 完成或失败后的通知也要再更新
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
        helper.pauseDownload(id, name);
        break;
      case DownloadInfo.STATUS_CANCELLED:
        helper.cancelNotification(id);
        break;
      case DownloadInfo.STATUS_FINISHED:
        // 完成事件来自后台线程, 延时显示要用主线程的 Looper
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
      default:
        break;
    }
  }

  @Override
  public void onNotificationAction(String action, int notificationId, String name, DownloadInfo info, TorchAd ad) {
    if (DownloadNotification.actionRunning.equals(action)) {
      // ApkDownloadManager.install 即暂停下载 (上报 44)
      manager.install(ad);
    } else {
      // 暂停、失败: 继续下载; 完成、未安装: 安装 (已安装则打开, 文件已不在则重新下载)
      manager.startDownload(ad.getAdData().getId(), "", 1);
    }
  }

  /**
   * 应用装上后去掉它的下载通知
   */
  @Override
  public void onPackageAdded(String packageName, ConcurrentHashMap downloadInfos) {
    for (Object value : downloadInfos.values()) {
      DownloadInfo info = (DownloadInfo) value;
      if (packageName.equals(info.getPackageName())) {
        helper.cancelNotification(info.getNotificationId());
      }
    }
  }

  // 通知不随网络变化 (中断的下载由 CallbackDispatcher 继续)
  @Override
  public void onNetworkChanged(boolean wifi, ConcurrentHashMap downloadInfos) {
  }
}
