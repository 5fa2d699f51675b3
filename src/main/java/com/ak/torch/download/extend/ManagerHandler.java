package com.ak.torch.download.extend;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ak.downloader.model.DownloadInfo;
import com.ak.torch.model.TorchAd;

import java.io.File;

/**
 * 主线程上的 Handler: 安装 (启动安装界面) 和壳的回调都在主线程进行
 */
final class ManagerHandler extends Handler {

  private static final int MSG_INSTALL = 1;

  final ApkDownloadManager manager;

  ManagerHandler(ApkDownloadManager manager) {
    super(Looper.getMainLooper());
    this.manager = manager;
  }

  void install(TorchAd ad, DownloadInfo info, File apk) {
    obtainMessage(MSG_INSTALL, new Object[]{ad, info, apk}).sendToTarget();
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.what == MSG_INSTALL) {
      Object[] args = (Object[]) msg.obj;
      new ApkInstallAction(manager, (TorchAd) args[0], (DownloadInfo) args[1], (File) args[2]).run();
    }
  }
}
