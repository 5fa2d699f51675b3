/*
 * Tracks one DownloadNotification per download id and posts it through the system
 * NotificationManager. Construction registers the five click actions with BroadcastRegistry. Each
 * public update fetches the download's notification, creating and posting it first if absent,
 * changes its state, then rebuilds and reposts it under the same notification id. Every method
 * does nothing unless the support NotificationCompat.Builder class loads, and exceptions are
 * swallowed.
 */
package com.ak.notification;

import android.app.NotificationManager;
import android.os.CountDownTimer;

import com.ak.util.AppContext;
import com.ak.event.receiver.BroadcastRegistry;

import java.util.concurrent.ConcurrentHashMap;

public final class DownloadNotificationHelper {
    /**
     * Keys are Integer download ids and values DownloadNotification objects; entries leave only
     * through cancelNotification.
     */
    private ConcurrentHashMap notifications;
    final NotificationManager notificationManager;
    /**
     * Caches a positive isSupported result; a false result is checked again on the next call.
     */
    private boolean available;

    public DownloadNotificationHelper() {
        this.notifications = new ConcurrentHashMap();
        this.available = false;
        this.notificationManager = (NotificationManager)AppContext.getSystemService("notification");
        // Reading these action strings initialises DownloadNotification, which fixes their names
        // from the source name current at this point.
        BroadcastRegistry.init();
        BroadcastRegistry.register(new String[]{DownloadNotification.actionPause, DownloadNotification.actionRunning, DownloadNotification.actionFinish, DownloadNotification.actionError, DownloadNotification.actionNotInstall});
    }

    /**
     * Synchronized so two callers cannot both create a notification for one id. A new notification
     * is posted at once with its start title; an existing one has its done flag cleared so it can
     * show running or paused again. Returns null when unsupported or on an exception, and the
     * callers' catch blocks absorb the failure that follows.
     */
    public final synchronized DownloadNotification getOrCreateNotification(int id, String name) {
        try {
            if(this.isSupported()) {
                DownloadNotification notification;
                if(!this.notifications.containsKey(Integer.valueOf(id))) {
                    notification = new DownloadNotification(id, name);
                    this.notifications.put(Integer.valueOf(id), notification);
                    this.notificationManager.notify(notification.getNotificationId(), notification.getBuilder().build());
                    return notification;
                }

                notification = (DownloadNotification)this.notifications.get(Integer.valueOf(id));
                if(notification != null) {
                    notification.reset();
                }

                return notification;
            }
        } catch (Exception e) {
        }

        return null;
    }

    public final void showPaused(int id, String name) {
        try {
            if(this.isSupported()) {
                // This lookup is outside the lock; getOrCreateNotification checks the map again
                // under its lock before creating.
                DownloadNotification notification = (DownloadNotification)this.notifications.get(Integer.valueOf(id));
                if(notification == null) {
                    notification = this.getOrCreateNotification(id, name);
                }

                notification.showPaused();
                this.notificationManager.notify(notification.getNotificationId(), notification.getBuilder().build());
            }
        } catch (Exception e) {
        }

    }

    public final void showRunning(int id, String name) {
        try {
            if(this.isSupported()) {
                DownloadNotification notification = (DownloadNotification)this.notifications.get(Integer.valueOf(id));
                if(notification == null) {
                    notification = this.getOrCreateNotification(id, name);
                }

                notification.showRunning();
                this.notificationManager.notify(notification.getNotificationId(), notification.getBuilder().build());
            }
        } catch (Exception e) {
        }

    }

    /**
     * The notification is looked up or created now, but the finished state and repost wait until a
     * 200 ms CountDownTimer with 100 ms ticks reaches onFinish.
     */
    public final void finishAfterDelay(int id, String name) {
        if(this.isSupported()) {
            DownloadNotification existing = (DownloadNotification)this.notifications.get(Integer.valueOf(id));
            if(existing == null) {
                existing = this.getOrCreateNotification(id, name);
            }
            final DownloadNotification notification = existing;
            (new CountDownTimer(200L, 100L) {
                @Override
                public final void onTick(long millisUntilFinished) {
                }

                @Override
                public final void onFinish() {
                    try {
                        notification.showFinished();
                        DownloadNotificationHelper.this.notificationManager.notify(notification.getNotificationId(), notification.getBuilder().build());
                    } catch (Exception e) {
                    }

                }
            }).start();
        }

    }

    public final void showError(int id, String name) {
        try {
            if(this.isSupported()) {
                DownloadNotification notification = (DownloadNotification)this.notifications.get(Integer.valueOf(id));
                if(notification == null) {
                    notification = this.getOrCreateNotification(id, name);
                }

                notification.showFailed();
                this.notificationManager.notify(notification.getNotificationId(), notification.getBuilder().build());
            }
        } catch (Exception e) {
        }

    }
    /**
     * When no notification exists yet, noticeStr is also used as the app name of the new one.
     */
    public final void showNotInstalled(int id, String noticeStr) {
        try {
            if(this.isSupported()) {
                DownloadNotification notification = (DownloadNotification)this.notifications.get(Integer.valueOf(id));
                if(notification == null) {
                    notification = this.getOrCreateNotification(id, noticeStr);
                }

                notification.showNotInstalled(noticeStr);
                this.notificationManager.notify(notification.getNotificationId(), notification.getBuilder().build());
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Out-of-range progress is clamped by DownloadNotification.setProgress, so 120 is shown as
     * 100.
     */
    public final void updateProgress(int id, int progress, String name) {
        try {
            if(this.isSupported()) {
                DownloadNotification notification = (DownloadNotification)this.notifications.get(Integer.valueOf(id));
                if(notification == null) {
                    notification = this.getOrCreateNotification(id, name);
                }

                notification.setProgress(progress);
                this.notificationManager.notify(notification.getNotificationId(), notification.getBuilder().build());
            }
        } catch (Exception e) {
        }

    }

    /**
     * The two-argument remove deletes the entry only while it still maps to the same object; ids
     * never shown are ignored.
     */
    public final void cancelNotification(int id) {
        try {
            if(this.isSupported()) {
                DownloadNotification notification = (DownloadNotification)this.notifications.get(Integer.valueOf(id));
                if(notification != null) {
                    this.notifications.remove(Integer.valueOf(id), notification);
                    this.notificationManager.cancel(notification.getNotificationId());
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Once the support builder class has loaded, later calls skip the lookup.
     */
    private boolean isSupported() {
        if(!this.available) {
            try {
                Class builderClass = Class.forName("android.support.v4.app.NotificationCompat$Builder");
                if(builderClass != null) {
                    this.available = true;
                }
            } catch (Throwable e) {
            }
        }

        return this.available;
    }
}
