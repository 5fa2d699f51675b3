package com.ak.torch.download.extend;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ak.downloader.model.DownloadInfo;
import com.ak.torch.config.SdkConfig;
import com.ak.torch.core.uninstall.UninstallCache;
import com.ak.torch.core.uninstall.UninstallRecord;
import com.ak.torch.model.TorchAd;
import com.ak.util.AppContext;
import com.ak.util.log.Logger;

import java.io.File;

/**
 * Installs an apk: the ad waits for the install result, the apk is recorded as downloaded but not
 * installed (UninstallCache), then Android's installer opens it
 */
final class ApkInstallAction implements InstallAction {

  private final ApkDownloadManager manager;
  private final TorchAd ad;
  private final DownloadInfo info;
  private final File apk;

  ApkInstallAction(ApkDownloadManager manager, TorchAd ad, DownloadInfo info, File apk) {
    this.manager = manager;
    this.ad = ad;
    this.info = info;
    this.apk = apk;
  }

  @Override
  public void run() {
    String adKey = ad.getAdData().getId();
    // Registered before the installer opens, so the package-added event for this install finds the
    // ad waiting.
    manager.getInstallListeners().put(info.getId(), adKey);
    // Recorded before the installer starts, so the reminder is kept even if it fails to open. Time
    // is wall-clock milliseconds.
    UninstallCache.put(new UninstallRecord(info.getPackageName(), info.getId(), adKey,
        info.getNotificationId(), System.currentTimeMillis()));
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // Needed to start an activity from an application context rather than an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Uri uri;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // From 7.0 no file:// may go to another app; TorchFileProvider serves the file
        uri = Uri.parse("content://" + SdkConfig.getProviderName() + apk.getAbsolutePath());
        // Lets the installer read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } else {
        uri = Uri.fromFile(apk);
      }
      intent.setDataAndType(uri, "application/vnd.android.package-archive");
      AppContext.getContext().startActivity(intent);
    } catch (Exception e) {
      // Only logged. The registration and the uninstall record stay in place.
      Logger.error(e);
    }
  }
}
