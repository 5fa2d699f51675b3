/*
 * Runs apk installs on the main thread: install bundles the ad, download info and apk file into
 * one message on the main looper, and handleMessage builds an ApkInstallAction from them with the
 * manager and runs it.
 */
package com.ak.torch.download.extend;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ak.downloader.model.DownloadInfo;
import com.ak.torch.model.TorchAd;

import java.io.File;

/**
 * A Handler on the main thread: installs (starting the installer) and the shell's callbacks run there
 */
final class ManagerHandler extends Handler {

  private static final int MSG_INSTALL = 1;

  final ApkDownloadManager manager;

  ManagerHandler(ApkDownloadManager manager) {
    super(Looper.getMainLooper());
    this.manager = manager;
  }

  void install(TorchAd ad, DownloadInfo info, File apk) {
    // The array order must match the casts in handleMessage.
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
