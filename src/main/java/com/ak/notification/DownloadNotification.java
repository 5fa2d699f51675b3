/*
 * Holds the state of one download's status notification: a NotificationCompat builder plus the id
 * and app name that tag it. The show and progress methods change the builder's icon, title,
 * progress bar and the broadcast PendingIntent fired on tap, but post nothing; the caller must
 * build and notify afterwards. A done flag set by the finished, failed and not-installed states
 * turns later paused and running calls into no-ops until reset clears it.
 */
package com.ak.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ak.util.AppContext;

public final class DownloadNotification {
    /**
     * Action names are fixed when this class initialises, using sourceName at that moment; with
     * the default "ad" the pause action is
     * "com.ak.ad.engine.download.notification_click_action_pause", so
     * NotificationConfig.setSourceName must run before this class is first used to change them.
     */
    public static final String actionError = "com.ak." + NotificationConfig.sourceName + ".engine.download.notification_click_action_error";
    public static final String actionPause = "com.ak." + NotificationConfig.sourceName + ".engine.download.notification_click_action_pause";
    public static final String actionRunning = "com.ak." + NotificationConfig.sourceName + ".engine.download.notification_click_action_running";
    public static final String actionFinish = "com.ak." + NotificationConfig.sourceName + ".engine.download.notification_click_action_finish";
    public static final String actionNotInstall = "com.ak." + NotificationConfig.sourceName + ".engine.download.notification_click_action_not_install";
    /**
     * The caller's download id; the posted notification id adds NotificationConfig.baseId to it.
     */
    private int notificationId;
    /**
     * True once a terminal state is shown; showPaused and showRunning check it, setProgress does
     * not.
     */
    private boolean done = false;
    private NotificationCompat.Builder builder;
    private String appName;
    private String channelId = "ak_channel";
    private String channelName = "ak_name";

    public DownloadNotification(int id, String name) {
        this.notificationId = id;
        // Null or empty names become "", so the titles never contain the text "null".
        this.appName = TextUtils.isEmpty(name) ? "" : name;

        // A channel is used only on Android O and later and only when the support builder has
        // setChannelId; otherwise the builder is created without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isChannelSupported()) {
            NotificationChannel channel = new NotificationChannel(channelId , channelName,
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) AppContext.getSystemService("notification");
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(AppContext.getContext(), channelId);
        } else {
            builder = new NotificationCompat.Builder(AppContext.getContext());
        }

        this.builder.setSmallIcon(android.R.drawable.stat_sys_download);
        this.builder.setAutoCancel(false);
        this.builder.setTicker("开始下载");
        this.builder.setContentTitle("应用" + this.appName + "开始下载");
        this.done = false;
    }

    public final int getNotificationId() {
        // Id 7 gives 7 by default and 10007 once setSourceName has set baseId to 10000.
        return NotificationConfig.baseId + this.notificationId;
    }

    public final NotificationCompat.Builder getBuilder() {
        return this.builder;
    }

    public final synchronized void showPaused() {
        if(!this.done) {
            this.updateNotification("应用" + this.appName + "下载(暂停中)", actionPause);
        }
    }

    public final synchronized void showRunning() {
        if(!this.done) {
            this.updateNotification("应用" + this.appName + "正在下载...", actionRunning);
        }
    }

    public final synchronized void showFinished() {
        this.done = true;
        this.builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        this.builder.setProgress(100, 100, false);
        this.updateNotification("应用" + this.appName + "下载完成", actionFinish);
    }

    public final synchronized void showFailed() {
        this.done = true;
        this.updateNotification("应用" + this.appName + "下载失败", actionError);
    }

    /**
     * Clamps to 0..100, so 150 shows a full bar and -5 an empty one; unlike showRunning it updates
     * even after done is set.
     */
    public final synchronized void setProgress(int progress) {
        int clamped = progress > 100 ? 100 : progress;
        clamped = clamped < 0 ? 0 : clamped;
        this.builder.setProgress(100, clamped, false);
        this.updateNotification("应用" + this.appName + "正在下载...", actionRunning);
    }

    /**
     * Changes only the builder's title and tap intent. The extras carry the caller's id without
     * baseId and the app name to the broadcast receiver.
     */
    private synchronized void updateNotification(String content, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("notificationId", this.notificationId);
        intent.putExtra("name", this.appName);
        intent.setPackage(AppContext.getPackageName());
        // The request code is the notification id, so each download keeps its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the old extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContext.getContext(), this.getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.builder.setContentTitle(content);
        this.builder.setContentIntent(pendingIntent);
    }

    public final synchronized void reset() {
        this.done = false;
    }

    /**
     * Uses the given text as the whole title and, like showFinished, marks the notification done
     * with a full bar and the done icon.
     */
    public final synchronized void showNotInstalled(String noticeStr) {
        this.done = true;
        this.builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        this.builder.setProgress(100, 100, false);
        this.updateNotification(noticeStr, actionNotInstall);
    }

    /**
     * Looks up setChannelId by reflection; getMethod throws when it is absent, and that or a
     * missing class is caught and yields false.
     */
    private static boolean isChannelSupported() {
        try {
            Class<?> clz =  Class.forName("android.support.v4.app.NotificationCompat$Builder");
            if (clz != null && clz.getMethod("setChannelId", String.class) != null) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }
}
