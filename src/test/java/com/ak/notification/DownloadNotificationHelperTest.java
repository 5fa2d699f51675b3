/*
 * Drives the download notification helper through running, progress, error, delayed finish and
 * cancel for two downloads. After each call it reads what Robolectric's shadow notification
 * manager holds. The posted notification id is the download id plus 10000, so 7 maps to 10007 and
 * 8 to 10008. Each new state replaces the one before under that id.
 */
package com.ak.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ak.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationHelperTest {

    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        // AppContext gets this test's application before each test, so code that reads it posts
        // through this test's managers.
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads the title text from the notification extras, the field the state assertions compare.
     */
    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void downloadStatesShowInOneNotificationWithTheSourceNamesClickAction() throws Exception {
        // the source name is set before DownloadNotification loads, as the shell does
        NotificationConfig.setSourceName("torch");
        DownloadNotificationHelper helper = new DownloadNotificationHelper();

        helper.showRunning(7, "Game");
        Notification running = shadowOf(manager).getNotification(10007);
        assertEquals("应用Game正在下载...", title(running));
        assertEquals("ak_channel", running.getChannelId());
        // The content intent is a PendingIntent. Its shadow returns the saved Intent, so the
        // action and the notificationId extra can be checked; the extra holds the plain download
        // id 7, not 10007.
        Intent click = shadowOf(running.contentIntent).getSavedIntent();
        assertEquals("com.ak.torch.engine.download.notification_click_action_running", click.getAction());
        assertEquals(7, click.getIntExtra("notificationId", 0));

        // Progress 150 is read back as 100, so the shown value is capped at the maximum.
        helper.updateProgress(7, 150, "Game");
        assertEquals(100, shadowOf(manager).getNotification(10007).extras.getInt(Notification.EXTRA_PROGRESS));

        helper.showError(7, "Game");
        assertEquals("应用Game下载失败", title(shadowOf(manager).getNotification(10007)));
        // a failed download ignores running updates until it is created again
        helper.showRunning(7, "Game");
        assertEquals("应用Game下载失败", title(shadowOf(manager).getNotification(10007)));

        helper.finishAfterDelay(8, "App");
        // finishAfterDelay posts to the main looper, and idling that looper for one second runs
        // the delayed post.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("应用App下载完成", title(shadowOf(manager).getNotification(10008)));

        helper.cancelNotification(7);
        assertNull(shadowOf(manager).getNotification(10007));
        // After 10007 is cancelled, only the finished notification 10008 remains.
        assertEquals(1, shadowOf(manager).size());
    }
}
