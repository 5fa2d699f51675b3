/*
 * Runs an Android CountDownTimer that moves a notification's progress up by 10 on each tick, then
 * shows it finished, posts it again and runs the install action.
 */
package com.ak.torch.download.extend;

import android.app.NotificationManager;
import android.os.CountDownTimer;

import com.ak.notification.DownloadNotification;

// Advances a short simulated progress notification, then runs the callback
class DownloadCountDownTimer extends CountDownTimer {

  final DownloadNotification downloadNotification;

  final NotificationManager notificationManager;

  final InstallAction callBack;

  @Override
  public void onTick(long l) {
    this.ticks++;
    // With the 1050 ms span and 100 ms interval that ApkDownloadManager uses, about ten ticks
    // arrive, taking progress to roughly 100.
    this.downloadNotification.setProgress(this.ticks * 10);
    this.notificationManager.notify(this.downloadNotification.getNotificationId(), this.downloadNotification.getBuilder().build());
  }

  @Override
  public void onFinish() {
    // A failure posting the finished state is printed, and the callback still runs.
    try {
      this.downloadNotification.showFinished();
      this.notificationManager.notify(this.downloadNotification.getNotificationId(), this.downloadNotification.getBuilder().build());
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    this.callBack.run();
  }

  DownloadCountDownTimer(ApkDownloadManager apkDownloadManager, long millisInFuture, long countDownInterval, DownloadNotification downloadNotification, NotificationManager notificationManager, InstallAction callBack)
  {
    super(millisInFuture, countDownInterval);
    this.downloadNotification = downloadNotification;
    this.notificationManager = notificationManager;
    this.callBack = callBack;
  }

  private int ticks = 0;

}
