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
 * 下载结果的处理: 完成时上报 42 并安装, 失败时上报错误, 安装后上报 51;
 * 待安装的 apk 交给壳的回调, 没有回调时留着, 设置回调后再交出。
 */
final class CallbackDispatcher implements DownloadStateListener {

  private final ManagerHandler handler;
  private volatile ApkCallBackProxy callback;
  /** 还没交给壳的事件, 按包名 (每个应用只留最新的) */
  private final ConcurrentHashMap<String, ApkEvent> pending = new ConcurrentHashMap<>();

  CallbackDispatcher(ManagerHandler handler) {
    this.handler = handler;
  }

  void setCallback(ApkCallBackProxy callback) {
    this.callback = callback;
    flush();
  }

  void addPending(String key, ApkEvent event) {
    pending.put(key, event);
    flush();
  }

  private void flush() {
    final ApkCallBackProxy target = callback;
    if (target == null) {
      return;
    }
    for (String key : pending.keySet()) {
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
   * apk 已在本地: 上报开始安装 (43), 交给壳, 在主线程安装
   *
   * @param type ApkEvent.TYPE_*
   */
  void onApkReady(TorchAd ad, DownloadInfo info, File apk, int type) {
    new TrackingRequest(ad, 43, 0, 0).track();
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
        // 接手预下载时已补报过 42
        if (!ReportedAds.contains(AppContext.getContext(), ad.getAdData().getDesc())) {
          new TrackingRequest(ad, 42, 0, 0).track();
        }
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
   * 安装完成: 等待这个应用的广告上报 51, 不再提醒安装
   */
  @Override
  public void onPackageAdded(String packageName, ConcurrentHashMap downloadInfos) {
    AdKeyRegistry installListeners = handler.manager.getInstallListeners();
    for (String id : new HashSet<>(installListeners.downloadIds())) {
      DownloadInfo info = DownloadEngine.getInstance().getById(id);
      if (info != null && packageName.equals(info.getPackageName())) {
        for (String key : installListeners.remove(id)) {
          TorchAd ad = handler.manager.findAd(key);
          if (ad != null) {
            new TrackingRequest(ad, 51, 0, 0).track();
          }
        }
      }
    }
    UninstallCache.removeAll(Collections.singleton(packageName));
    pending.remove(packageName);
  }

  /**
   * 连上 wifi 时继续因出错中断的下载
   */
  @Override
  public void onNetworkChanged(boolean wifi, ConcurrentHashMap downloadInfos) {
    if (wifi) {
      for (Object value : downloadInfos.values()) {
        DownloadInfo info = (DownloadInfo) value;
        if (info.getStatus() == DownloadInfo.STATUS_FAILED) {
          DownloadEngine.getInstance().resume(info);
        }
      }
    }
  }

  // 通知栏点击由 DownloadNotifier 处理
  @Override
  public void onNotificationAction(String action, int notificationId, String name, DownloadInfo info, TorchAd ad) {
  }
}
