/*
 * Coordinates APK downloads for ads through a lazily created singleton. It registers for system
 * broadcasts and download-engine events and fans each event out to its DownloadStateListener list,
 * a notifier and a callback dispatcher. Shared maps tie the sides together: downloadInfos maps
 * notification ids to DownloadInfo, adsByKey maps download keys to ads, and pendingAds holds ads
 * queued by reportPending. startDownload picks launch, resume, install or a fresh download from
 * the status ApkStatusChecker reports. Finished downloads are checked off the event thread by
 * DownloadFinishTask.
 */
package com.ak.torch.download.extend;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ak.filter.AdBlacklist;
import com.ak.downloader.ApkStatusChecker;
import com.ak.downloader.DownloadConfig;
import com.ak.downloader.DownloadEngine;
import com.ak.downloader.DownloadEvent;
import com.ak.downloader.model.DownloadInfo;
import com.ak.event.core.EventData;
import com.ak.event.core.EventListener;
import com.ak.event.core.EventSource;
import com.ak.event.receiver.BroadcastRegistry;
import com.ak.file.FileUtils;
import com.ak.net.NetworkUtils;
import com.ak.notification.DownloadNotification;
import com.ak.threadpool.DefaultExecutorManager;
import com.ak.torch.config.CachePaths;
import com.ak.torch.model.AdInfo;
import com.ak.torch.model.TorchAd;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.core.launch.AppLauncher;
import com.ak.torch.core.monitor.LaunchMonitor;
import com.ak.torch.core.report.ErrorReport;
import com.ak.torch.core.report.TrackingRequest;
import com.ak.torch.core.task.config.CloudSwitchCache;
import com.ak.torch.core.uninstall.UninstallCache;
import com.ak.torch.core.uninstall.UninstallRecord;
import com.ak.util.AppContext;
import com.ak.util.digest.Md5Utils;
import com.ak.util.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ApkDownloadManager implements EventListener
{
  /**
   * The notifier is added before the dispatcher, so it sees each event first. Registering with the
   * broadcast registry and the engine means building the singleton is what starts event delivery.
   * The shared DownloadConfig.maxRunning is set to 5 before engine registration.
   */
  private ApkDownloadManager()
  {
    this.listeners = new ArrayList();
    this.downloadCallbacks = new AdKeyRegistry();
    this.callbacks = new ConcurrentHashMap();
    this.installCallbacks = new AdKeyRegistry();
    this.downloadNotifier = new DownloadNotifier(this);
    this.dispatcher = new CallbackDispatcher(new ManagerHandler(this));

    this.listeners.add(this.downloadNotifier);
    this.listeners.add(this.dispatcher);

    BroadcastRegistry.getInstance().register(this);

    DownloadConfig.maxRunning = 5;
    DownloadEngine.getInstance().register(this, DownloadConfig.source);
  }

  /**
   * Double-checked locking; the volatile field makes the unsynchronized first read see a fully
   * built instance.
   */
  public static ApkDownloadManager getInstance() {
    if (instance == null) {
      synchronized (ApkDownloadManager.class) {
        if (instance == null) {
          instance = new ApkDownloadManager();
        }
      }
    }
    return instance;
  }

  @Override
  public boolean isAsync() {
    return false;
  }

  public void setCallback(ApkCallBackProxy callBack) {
    this.dispatcher.setCallback(callBack);
  }

  @Override
  public void onEvent(EventSource source, EventData eventData)
  {
    // eventData.data is cast to Intent or DownloadEvent depending on the source, so a payload of
    // another type throws.
    if ((source instanceof BroadcastRegistry)) {
      Intent intent = (Intent)eventData.data;
      if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
        // For PACKAGE_ADDED the package name is the scheme-specific part of the intent's package:
        // URI.
        String packageName = intent.getData().getSchemeSpecificPart();
        for (DownloadStateListener listener : (ArrayList<DownloadStateListener>) this.listeners) {
          if (listener != null) {
            listener.onPackageAdded(packageName, this.downloadInfos);
          }
        }
      } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
        NetworkInfo networkInfo = AppContext.getConnectivityManager().getActiveNetworkInfo();
        // Only an available Wi-Fi or mobile network is reported; lost connectivity and other
        // network types produce no callback.
        if ((networkInfo != null) && (networkInfo.isAvailable())) {
          if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            onNetworkChanged(true);
          } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            onNetworkChanged(false);
          }
        }
      } else if (intent.getAction().equals(DownloadNotification.actionFinish)) {
        // All five notification actions share one handler, which passes the action string on to
        // listeners.
        handleNotificationIntent(intent);
      } else if (intent.getAction().equals(DownloadNotification.actionRunning)) {
        handleNotificationIntent(intent);
      } else if (intent.getAction().equals(DownloadNotification.actionPause)) {
        handleNotificationIntent(intent);
      } else if (intent.getAction().equals(DownloadNotification.actionNotInstall)) {
        handleNotificationIntent(intent);
      } else if (intent.getAction().equals(DownloadNotification.actionError)) {
        handleNotificationIntent(intent);
      }
    } else if ((source instanceof DownloadEngine)) {
      DownloadEvent event = (DownloadEvent)eventData.data;
      DownloadInfo info = event.info;
      if (info != null) {
        // Every engine event refreshes the cached DownloadInfo under its notification id before
        // the status is checked, so later notification clicks find the latest state.
        this.downloadInfos.put(info.getNotificationId(), info);

        switch (event.status) {
          case DownloadInfo.STATUS_FINISHED:
            // Finished downloads go to a background task that verifies the MD5 before listeners
            // hear of them. Other statuses are dispatched at once, but only when the download key
            // is already in adsByKey.
            DefaultExecutorManager.getInstance().forBackground(
                    new DownloadFinishTask(this, "downloadfinish", info, event, eventData, source));
            break;
          default:
            TorchAd ad = (TorchAd)this.adsByKey.get(info.getKey());
            if (ad != null) {
              dispatchDownload(event, ad);
            }
            break;
        }
      }
    }
  }

  /**
   * Package-private so DownloadFinishTask can dispatch after verifying the file; listeners run in
   * list order on the caller's thread.
   */
  void dispatchDownload(DownloadEvent event, TorchAd ad) {
    for (DownloadStateListener listener_download : (ArrayList<DownloadStateListener>) this.listeners)
      if (listener_download != null)
        listener_download.onDownloadEvent(event, ad);
  }

  private void handleNotificationIntent(Intent intent)
  {
    // Intents addressed to another package are ignored. A missing notificationId extra reads as 0,
    // and a missing name gives an empty title.
    if (AppContext.getPackageName().equals(intent.getPackage())) {
      int notificationId = intent.getIntExtra("notificationId", 0);
      String contentTitle = "";
      if (intent.hasExtra("name")) {
        contentTitle = intent.getStringExtra("name");
      }
      // Falls back to the engine when the local map lacks the id and caches what it finds; with no
      // info or no ad, nothing is dispatched.
      DownloadInfo info = (DownloadInfo)this.downloadInfos.get(notificationId);
      if (info == null) {
        info = DownloadEngine.getInstance().getByNotificationId(notificationId);
        if (info != null) {
          this.downloadInfos.put(notificationId, info);
        }
      }
      if (info != null) {
        TorchAd ad = findAd(info.getKey());
        if (ad != null) {
          String action = intent.getAction();
          for (DownloadStateListener listener_con : (ArrayList<DownloadStateListener>) this.listeners)
            if (listener_con != null)
              listener_con.onNotificationAction(action, notificationId, contentTitle, info, ad);
        }
      }
    }
  }

  /**
   * Checks adsByKey first and then ResponseCache, storing a hit so later lookups skip the cache;
   * returns null when neither has the key.
   */
  TorchAd findAd(String key)
  {
    TorchAd ad_find = (TorchAd)this.adsByKey.get(key);
    if (ad_find == null) {
      ad_find = ResponseCache.getEntry(key);
      if (ad_find != null) {
        this.adsByKey.put(key, ad_find);
      }
    }
    return ad_find;
  }

  private void onNetworkChanged(boolean wifi) {
    // wifi is true for Wi-Fi and false for mobile; each listener receives the whole downloadInfos
    // map.
    for (DownloadStateListener listener : (ArrayList<DownloadStateListener>) this.listeners)
      if (listener != null)
        listener.onNetworkChanged(wifi, this.downloadInfos);
  }

  public synchronized void pauseDownload(TorchAd ad)
  {
    // The ad's getDesc() value serves as the engine id; the tracking request is sent only when the
    // engine knows the download.
    DownloadInfo info = DownloadEngine.getInstance().getById(ad.getAdData().getDesc());
    if (info != null) {
      DownloadEngine.getInstance().pause(info);
      new TrackingRequest(ad, 44, 0, 0)
        .putDownloadStatus(2)
        .track();
    }
  }

  public synchronized void cancelDownload(TorchAd ad)
  {
    // No tracking is sent on cancel, and an unknown id does nothing.
    DownloadInfo info = DownloadEngine.getInstance().getById(ad.getAdData().getDesc());
    if (info != null)
      DownloadEngine.getInstance().cancel(info);
  }

  /**
   * Nothing happens when the key is not in ResponseCache. An empty desUrl falls back to the
   * listener url, and level is forwarded to tracking and launch reporting.
   */
  public synchronized void startDownload(String key, String desUrl, int level)
  {
    TorchAd ad = ResponseCache.getEntry(key);
    if (ad != null) {
      AdInfo adData = ad.getAdData();
      if (TextUtils.isEmpty(desUrl)) {
        desUrl = adData.getListener().url;
      }
      String packageName = adData.getListener().packageName;
      String appName = adData.getListener().appName;
      String token = adData.getListener().token;
      String adId = adData.getDesc();
      int apkStatus = ApkStatusChecker.check(adId, packageName);

      // NONE, FAILED, CANCELLED and PAUSED break out to a fresh download after the switch; PAUSED
      // first sends its tracking request. Every other case returns directly.
      switch (apkStatus) {
        case ApkStatusChecker.NONE:
        case ApkStatusChecker.FAILED:
        case ApkStatusChecker.CANCELLED:
          break;
        case ApkStatusChecker.DOWNLOADING:
          DownloadInfo runningInfo = DownloadEngine.getInstance().getById(adId);
          // A running download that has a local path but no ad in adsByKey gets this ad attached,
          // so its later engine events reach listeners. The tracking pair goes out only once per
          // ad, guarded by ReportedAds.
          if ((runningInfo != null) && (!TextUtils.isEmpty(runningInfo.getLocalPath())) && (!this.adsByKey.containsKey(runningInfo.getKey()))) {
            if (!ReportedAds.contains(AppContext.getContext(), ad.getAdData().getDesc())) {
              new TrackingRequest(ad, 41, 0, 0).track();
              new TrackingRequest(ad, 42, 0, 0).track();
              ReportedAds.add(AppContext.getContext(), ad.getAdData().getDesc());
            }

            this.adsByKey.put(runningInfo.getKey(), ad);
            // A notification id of -1 skips the resume notice.
            if (runningInfo.getNotificationId() != -1) {
              this.downloadNotifier.notifyResumed(runningInfo.getNotificationId(), runningInfo.getAppName());
            }
          }

          AppContext.showToast((TextUtils.isEmpty(appName) ? "" : new StringBuilder().append(":").append(appName).toString()));

          // Both registries map the engine id to the ad key, even when the download was already
          // linked; nothing new is started.
          this.downloadCallbacks.put(adId, key);
          this.installCallbacks.put(adId, key);
          return;
        case ApkStatusChecker.PAUSED:
          new TrackingRequest(ad, 45, 0, 0).putDownloadStatus(4).track();
          break;
        case ApkStatusChecker.DOWNLOADED:
          try {
            DownloadInfo downloadedInfo = DownloadEngine.getInstance().getById(adId);
            // When the engine has no record despite the DOWNLOADED status, nothing is done. Any
            // exception in this branch is logged and ends the call.
            if (downloadedInfo != null) {
              File apkFile = new File(downloadedInfo.getSavePath() + downloadedInfo.getFileName());
              if (FileUtils.verifyMd5(apkFile, downloadedInfo.getMd5())) {
                if (!TextUtils.isEmpty(downloadedInfo.getLocalPath()))
                {
                  // An ad not yet in ReportedAds with cache type 0 gets three tracking requests
                  // and a staged notification before install. Other ads go straight to onApkReady.
                  if ((!ReportedAds.contains(AppContext.getContext(), ad.getAdData().getDesc())) &&
                    (ad.getTorchInfo().getCacheType() == 0)) {
                    new TrackingRequest(ad, 41, 0, 0).track();
                    new TrackingRequest(ad, 42, 0, 0).track();
                    new TrackingRequest(ad, 43, 0, 0).track();

                    ReportedAds.add(AppContext.getContext(), ad.getAdData().getDesc());

                    int notificationId = downloadedInfo.getNotificationId();
                    InstallAction callback = new ApkInstallAction(this, ad, downloadedInfo, apkFile);

                    // With a network, a notification advances for 1050 ms in 100 ms ticks before
                    // the install action runs; without one the action runs at once.
                    if (NetworkUtils.isAvailable()) {
                      NotificationManager notificationManager = (NotificationManager)AppContext.getSystemService("notification");
                      DownloadNotification notification = new DownloadNotification(notificationId, appName);
                      notificationManager.notify(notification.getNotificationId(), notification.getBuilder().build());
                      new DownloadCountDownTimer(this, 1050, 100L, notification, notificationManager, callback)
                        .start();
                    } else {
                      callback.run();
                    }
                    return;
                  }
                  this.dispatcher.onApkReady(ad, downloadedInfo, apkFile, 1);
                  return;
                }
                // An empty local path skips the reporting branch and hands the verified file
                // straight to onApkReady.
                this.dispatcher.onApkReady(ad, downloadedInfo, apkFile, 1);
                return;
              }
              // An MD5 mismatch is reported as an error and the APK is downloaded again.
              new ErrorReport(13060012, "")
                .setAdId(adData.getUrl())
                .setAdSpaceId(ad.getTorchInfo().getAdSpaceId())
                .send();

              prepareDownload(ad, desUrl, packageName, appName, token, level);
            }
            return;
          }
          catch (Exception e_download)
          {
            Logger.error(e_download);
            return;
          }
        case ApkStatusChecker.INSTALLED:
          DownloadInfo installedInfo = DownloadEngine.getInstance().getById(adId);
          // Launch is tried when either the engine's recorded package or the listener's package
          // counts as installed. If neither does and either is launch-forbidden, only a toast is
          // shown; otherwise the APK is fetched again.
          if ((installedInfo != null) && (AdBlacklist.isInstalled(installedInfo.getPackageName()))) {
            launchApp(key, ad, level);
            LaunchMonitor.getInstance().start();
          } else if (AdBlacklist.isInstalled(packageName)) {
            launchApp(key, ad, level);
            LaunchMonitor.getInstance().start();
          } else if (((installedInfo != null) && (AdBlacklist.isLaunchForbidden(installedInfo.getPackageName()))) || (AdBlacklist.isLaunchForbidden(packageName)))
          {
            AppContext.showToast("应用已被禁止启动");
          } else {
            prepareDownload(ad, desUrl, packageName, appName, token, level);
          }
          return;
        default:
          return;
      }
      // The install registry is updated here; the click registry is filled inside enqueueDownload.
      prepareDownload(ad, desUrl, packageName, appName, token, level);
      this.installCallbacks.put(adId, key);
    }
  }

  private static void launchApp(String key, TorchAd ad_launch, int level)
  {
    // A successful open sends tracking with the cache type, resets the ad data and clears the
    // launcher's record for the key. A failed open flushes the ad data and sends a different
    // tracking code.
    if (AppLauncher.open(key)) {
      Logger.info(new StringBuilder()
      .append(ad_launch.getTorchInfo().getAdSpaceId())
      .append("")
      .append(ad_launch.getTorchInfo().getIndex()).toString());

      new TrackingRequest(ad_launch, 61, 0, level)
      .putCacheStatus(ad_launch.getTorchInfo().getCacheType())
      .track();

      ad_launch.getAdData().reset();
      AppLauncher.clear(key);
    } else {
      ad_launch.getAdData().flush();
      new TrackingRequest(ad_launch, 65, 0, level)
      .putCacheStatus(ad_launch.getTorchInfo().getCacheType())
      .track();
    }
  }

  private void prepareDownload(TorchAd ad, String url, String packageName, String appName, String token, int level)
  {
    // Sends tracking, sets the ad's level to 0, and enqueues only when the network is available.
    // The url first passes through the ad's getStringField.
    if (ad != null) {
      new TrackingRequest(ad, 41, 0, level).track();
      ad.getAdData().setLevel(0);

      if (NetworkUtils.isAvailable()) {
        AppContext.showToast("应用开始下载");
        enqueueDownload(ad, ad.getAdData().getStringField(url), packageName, appName, ad.getAdData().getDesc(), token);
      } else {
        AppContext.showToast("");
      }
    }
  }

  private synchronized void enqueueDownload(TorchAd ad, String downloadUrl, String packageName, String appName, String adId, String token)
  {
    // An empty url is reported as an error instead of reaching the engine.
    if (TextUtils.isEmpty(downloadUrl)) {
      new ErrorReport(13060008, "download url empty")
        .setAdSpaceId(ad.getTorchInfo().getAdSpaceId())
        .setAdId(ad.getAdData().getUrl())
        .send();
    }
    else {
      DownloadInfo info = DownloadEngine.getInstance().download(downloadUrl, ad.getAdData().getId(), CachePaths.getApkDir(), "", packageName, appName, DownloadConfig.source, adId, token, null);
      // The engine-assigned key links the ad so later engine events are dispatched; the click
      // registry maps getDesc() to getId().
      this.adsByKey.put(info.getKey(), ad);

      this.downloadCallbacks.put(ad.getAdData().getDesc(), ad.getAdData().getId());

      if (info.getNotificationId() != -1)
        this.downloadNotifier.notifyStarted(info.getNotificationId(), info.getAppName());
    }
  }

  /**
   * Starts a download into the precache directory, with getDesc() in both id positions of the
   * engine call, unless the engine already shows it downloading. A known download in any other
   * status is requested again. The first ad stored in pendingAds for an id stays, and
   * DownloadFinishTask falls back to it.
   */
  public final void reportPending(TorchAd ad)
  {
    String url = ad.getAdData().getListener().url;
    String packageName = ad.getAdData().getListener().packageName;
    String name = ad.getAdData().getListener().appName;
    String token = ad.getAdData().getListener().token;
    String adId = ad.getAdData().getDesc();
    DownloadInfo info = DownloadEngine.getInstance().getById(adId);
    if ((info == null) || (info.getStatus() != DownloadInfo.STATUS_DOWNLOADING)) {
      DownloadEngine.getInstance().download(url, adId, CachePaths.getPrecacheDir(), "", packageName, name, DownloadConfig.source, adId, token, "true");
      if (!this.pendingAds.containsKey(adId))
        this.pendingAds.put(adId, ad);
    }
  }

  /**
   * Handles each UninstallCache record older than checkInterval times the notification_time switch
   * (default 6). With the defaults, 6 × 3,600,000 = 21,600,000 ms, so a record 5 hours old is
   * skipped and one 7 hours old is processed. When the APK still exists and passes MD5, a pending
   * install event is queued, a reminder notification is posted and the record is marked for
   * removal. Records failing any check stay for a later pass. Any throwable ends the pass
   * silently, and then nothing is removed.
   */
  public final void restoreNotifications()
  {
    try
    {
      HashSet removeKeys = new HashSet();
      for (JSONObject json : (Collection<JSONObject>) UninstallCache.getEntries().values()) {
        UninstallRecord uninstall = UninstallRecord.fromJson(json);
        if (System.currentTimeMillis() - uninstall.time > checkInterval * CloudSwitchCache.getInt("notification_time", 6))
        {
          DownloadInfo info = DownloadEngine.getInstance().getById(uninstall.downloadId);
          if (info != null)
          {
            File apkFile = new File(new StringBuilder()
              .append(info.getSavePath())
              .append(info.getFileName())
              .toString());
            if ((apkFile.exists()) && (FileUtils.verifyMd5(apkFile, info.getMd5()))) {
              this.downloadInfos.put(info.getNotificationId(), info);
              // If hashing the file fails, the event carries an empty md5.
              String md5 = "";
              try {
                md5 = Md5Utils.md5File(apkFile);
              }
              catch (Throwable localThrowable) {
              }
              ApkEvent apkEvent = ApkEvent.create(3, ResponseCache.getEntry(uninstall.adKey), md5);
              this.dispatcher.addPending(uninstall.key, apkEvent);

              String text = new StringBuilder()
                .append(TextUtils.isEmpty(info.getAppName()) ? "" : info.getAppName())
                .append("未安装，已下载完成，点击安装")
                .toString();

              this.downloadNotifier.notifyMessage(uninstall.notificationId, text);

              removeKeys.add(uninstall.key);
            }
          }
        }
      }

      UninstallCache.removeAll(removeKeys);
    } catch (Throwable localThrowable) {
    }
  }

  /**
   * Returns the live registry, not a copy.
   */
  public final AdKeyRegistry getClickListeners() {
    return this.downloadCallbacks;
  }

  public final AdKeyRegistry getInstallListeners() {
    return this.installCallbacks;
  }

  public final Map getCallbacks() {
    return this.callbacks;
  }

  private static volatile ApkDownloadManager instance;
  /**
   * Keyed by notification id; filled from engine events, notification intents and
   * restoreNotifications.
   */
  private ConcurrentHashMap downloadInfos = new ConcurrentHashMap();

  /**
   * Maps download key to ad; package-private so DownloadFinishTask can read it.
   */
  ConcurrentHashMap adsByKey = new ConcurrentHashMap();

  /**
   * Maps engine id to ads started by reportPending.
   */
  ConcurrentHashMap pendingAds = new ConcurrentHashMap();

  /**
   * Raw list holding the notifier then the dispatcher, iterated with unchecked casts.
   */
  private ArrayList listeners;

  /**
   * Keyed by the ad's getDesc(); written by startDownload and enqueueDownload.
   */
  final AdKeyRegistry downloadCallbacks;

  final Map callbacks;

  /**
   * Keyed by the ad's getDesc(); written only by startDownload.
   */
  final AdKeyRegistry installCallbacks;

  private final DownloadNotifier downloadNotifier;

  final CallbackDispatcher dispatcher;

  /**
   * One hour in milliseconds.
   */
  private static long checkInterval = 3600000L;
}
