/*
 * Ads are built through AdBridge 102007 and saved with ResponseCache.saveToDisk before any
 * DownloadBridge call uses their key. 104001 downloads or opens the app, and 103002 with 21, 22
 * and 23 starts, pauses and cancels. The tests check files on disk, the install or launch intent,
 * notifications, tracking urls and the shell listener's 8003 calls. setUp clears the singletons'
 * instance fields and registers the listener that fills shell. waitFor advances the main looper
 * between checks, because notification updates and broadcasts are handled there.
 */
package com.ak.torch.download.extend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.ak.downloader.DownloadEngine;
import com.ak.downloader.model.DownloadInfo;
import com.ak.event.receiver.BroadcastRegistry;
import com.ak.notification.NotificationConfig;
import com.ak.stub.StubServer;
import com.ak.torch.bridge.AdBridge;
import com.ak.torch.bridge.DownloadBridge;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.config.CachePaths;
import com.ak.torch.config.SdkConfig;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.core.task.config.CloudSwitchCache;
import com.ak.torch.model.TorchAd;
import com.ak.util.AppContext;
import com.ak.util.digest.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Apk download, restored notifications (8001), pre-download (8002) and download notifications,
 * all through DownloadBridge.dispatch as CoreBridge routes the shell's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {

    /**
     * Each event's tracking url is this prefix plus the event name, so the server records paths
     * like /tk/dl_begin.
     */
    private static final String TK = "http://show.adserver.example/tk/";
    /**
     * The bytes served as game.apk; downloaded files are compared against them.
     */
    private static final byte[] APK = "apk bytes of the game".getBytes();

    private Application app;
    private NotificationManager notifications;
    private StubServer server;
    /** What the shell's listener (103002 [100, BridgeObject]) got: 8003's arguments. */
    private final List<Object[]> shell = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server = StubServer.get();
        server.reset();
        server.putFile("game.apk", APK);
        // a new process each test: the singletons hold this test's Application (notifications, receivers)
        for (Class<?> type : new Class<?>[]{DownloadEngine.class, ApkDownloadManager.class, BroadcastRegistry.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // Setting the static field to null makes each singleton get created again during this
            // test.
            instance.set(null, null);
        }
        // An empty switch cache leaves notification_time at its default, which the interval test
        // depends on.
        CloudSwitchCache.saveCache(new JSONObject());
        NotificationConfig.setSourceName("torch"); // as the shell does: notification ids from 10000
        // Registers the shell listener with 103002 and 100; only method 8003 is recorded, and
        // every call returns null.
        DownloadBridge.dispatch(103002, 100, (BridgeObject) (method, params) -> {
            if (method == 8003) {
                shell.add(params);
            }
            return null;
        });
    }

    /** A download ad from 102007, cached as a click caches it; its key is what the shell passes. */
    private static TorchAd ad(String adId, String apk, String pkg) throws Exception {
        // torchext ties the ad to torch space ts1 and ad space 1001; the md5 error report reads
        // back the ad space, and the pool file name uses ts1.
        JSONObject json = new JSONObject().put("adid", adId).put("interact_type", 1)
                .put("url", "http://files.stub.example/files/" + apk).put("pkg", pkg).put("appname", "Game")
                .put("torchext", new JSONObject().put("torchspaceid", "ts1").put("adspaceid", "1001"));
        // One tracking url per event: dl_begin, dl_done, ins_begin, ins and open.
        for (String event : new String[]{"dl_begin", "dl_done", "ins_begin", "ins", "open"}) {
            json.put("tk_" + event, new JSONArray().put(TK + event));
        }
        TorchAd ad = (TorchAd) AdBridge.dispatch(102007, 1, json);
        ResponseCache.saveToDisk(ad);
        return ad;
    }

    private static String key(TorchAd ad) {
        // The ad data id; the same value is the id DownloadEngine.getById looks up.
        return ad.getAdData().getId();
    }

    private static DownloadInfo info(TorchAd ad) {
        return DownloadEngine.getInstance().getById(key(ad));
    }

    private Notification notification(TorchAd ad) {
        // The posted id is 10000 plus the DownloadInfo's notification id.
        return shadowOf(notifications).getNotification(10000 + info(ad).getNotificationId());
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /** Waits up to 10 s, running the main looper's work (and 200 ms of its clock) between checks. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean met;
        long end = System.currentTimeMillis() + 10000;
        // met keeps the last result, so the assert does not call the condition a second time.
        while (!(met = condition.call()) && System.currentTimeMillis() < end) {
            // Idling the main looper by 200 ms lets posted work run and brings due any delayed
            // posts within that span.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(met);
    }

    /** The next activity Android was asked to start, waited for. */
    private Intent started() throws Exception {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so a later call gets the next one
        // or null.
        waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The SDK's own reports (no tracking url for the event) of that type. */
    private List<JSONObject> reports(String type, String field, int value, int count) throws Exception {
        List<JSONObject> found = new CopyOnWriteArrayList<>();
        waitFor(() -> {
            // Rebuilt on each poll from all /report bodies, keeping those whose type and integer
            // field match.
            found.clear();
            for (StubServer.Received r : server.received("/report")) {
                JSONObject json = new JSONObject(r.bodyText());
                if (type.equals(json.optString("type")) && json.optInt(field) == value) {
                    found.add(json);
                }
            }
            // At least count, so extra matches do not fail the wait.
            return found.size() >= count;
        });
        return found;
    }

    /** 104001 (key, url) until Android is asked to install; returns the install intent. */
    private Intent downloadAndInstall(TorchAd ad) throws Exception {
        // For a package that is already installed, the first started activity is the launch intent
        // rather than an install intent.
        DownloadBridge.dispatch(104001, key(ad), ad.getAdData().getListener().url);
        return started();
    }

    @Test
    public void downloadRunsToTheFileWithNotificationsReportsAndInstall() throws Exception {
        TorchAd ad = ad("dl1", "game.apk", "com.example.game");
        Intent install = downloadAndInstall(ad);

        // The apk is saved in the apk dir under the md5 hex of the ad key.
        File apk = new File(CachePaths.getApkDir(), Md5Utils.md5Hex(key(ad)) + ".apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // The .tmp sibling of the apk must not remain once the download has finished.
        assertFalse(new File(apk.getPath() + ".tmp").exists());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://" + SdkConfig.getProviderName() + apk.getAbsolutePath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        for (String event : new String[]{"dl_begin", "dl_done", "ins_begin"}) {
            assertEquals(1, server.await("/tk/" + event, 1, 10000).size());
        }
        // Waits for the completed title; progress must then be 100.
        waitFor(() -> notification(ad) != null && "应用Game下载完成".equals(title(notification(ad))));
        assertEquals(100, notification(ad).extras.getInt(Notification.EXTRA_PROGRESS));
        waitFor(() -> shell.size() == 1);
        // The first 8003 call carries type 2, the key, the package, the app name and the md5 of
        // the saved file.
        assertArrayEquals(new Object[]{2, key(ad), "com.example.game", "Game", Md5Utils.md5File(apk)}, shell.get(0));

        // clicked again: the file is installed from disk (43 and 8003 type 1), not fetched again
        assertNotNull(downloadAndInstall(ad));
        assertEquals(2, server.await("/tk/ins_begin", 2, 10000).size());
        waitFor(() -> shell.size() == 2);
        // The second 8003 call carries type 1.
        assertEquals(1, shell.get(1)[0]);
        assertEquals(1, server.received("/files/game.apk").size());
        // Still one fetch and one dl_begin, so the file on disk was reused.
        assertEquals(1, server.received("/tk/dl_begin").size());

        // Android says the app got installed: 51 is reported and the notification goes
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // After the package-added broadcast, the ins url is hit and the notification is removed.
        waitFor(() -> server.received("/tk/ins").size() == 1 && notification(ad) == null);
    }

    @Test
    public void aChangedApkIsReportedDroppedAndDownloadedAgain() throws Exception {
        TorchAd ad = ad("md5", "game.apk", "com.example.game");
        downloadAndInstall(ad);
        // The saved path is the DownloadInfo's save path followed by its file name.
        File apk = new File(info(ad).getSavePath() + info(ad).getFileName());
        // Overwriting changes the file's md5, so the next click must not install it.
        Files.write(apk.toPath(), "tampered".getBytes());

        downloadAndInstall(ad);
        // Error 13060012 carries the adid and adspaceid taken from the ad.
        JSONObject error = reports("error", "code", 13060012, 1).get(0);
        assertEquals("md5", error.getString("adid"));
        assertEquals("1001", error.getString("adspaceid"));
        // A second fetch and a second dl_begin show that a fresh download replaced the changed
        // file.
        assertEquals(2, server.received("/files/game.apk").size());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertEquals(2, server.await("/tk/dl_begin", 2, 10000).size());
    }

    @Test
    public void pauseResumeFromTheNotificationAndCancelStopTheDownload() throws Exception {
        server.route("/files/slow.apk", (request, exchange) -> {
            // Serves 100 KiB as 100 chunks of 1 KiB with 100 ms between them, about ten seconds,
            // so the test can pause and cancel partway through.
            exchange.sendResponseHeaders(200, 100 * 1024);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 100; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (IOException dropped) {
                // the client stopped reading
            }
        });
        TorchAd ad = ad("slow", "slow.apk", "com.example.slow");
        // 103002 with 21, null and the key starts the download.
        DownloadBridge.dispatch(103002, 21, null, key(ad));
        waitFor(() -> info(ad) != null && info(ad).getStatus() == DownloadInfo.STATUS_DOWNLOADING);

        DownloadBridge.dispatch(103002, 22, key(ad));
        // Checked right after dispatch with no wait, so the pause takes effect within the call.
        assertEquals(DownloadInfo.STATUS_PAUSED, info(ad).getStatus());
        // The pause reports track event 44 with download_status 2.
        assertEquals(2, reports("track", "event", 44, 1).get(0).getInt("download_status"));
        assertEquals("应用Game下载(暂停中)", title(notification(ad)));

        // a click on the paused notification resumes it (45), a click on the running one pauses it
        notification(ad).contentIntent.send();
        waitFor(() -> info(ad).getStatus() == DownloadInfo.STATUS_DOWNLOADING);
        // The resume reports event 45 with download_status 4.
        assertEquals(4, reports("track", "event", 45, 1).get(0).getInt("download_status"));
        waitFor(() -> title(notification(ad)).equals("应用Game正在下载..."));
        notification(ad).contentIntent.send();
        waitFor(() -> info(ad).getStatus() == DownloadInfo.STATUS_PAUSED);
        // reports waits until two event-44 reports have arrived.
        reports("track", "event", 44, 2);

        DownloadBridge.dispatch(103002, 23, key(ad));
        // Cancel also takes effect within the call; it removes the notification and the .tmp file,
        // sends no dl_done and starts no install.
        assertEquals(DownloadInfo.STATUS_CANCELLED, info(ad).getStatus());
        assertNull(notification(ad));
        assertFalse(new File(info(ad).getSavePath() + info(ad).getFileName() + ".tmp").exists());
        assertEquals(0, server.received("/tk/dl_done").size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Registers a package with Robolectric's package manager. enabled sets
     * ApplicationInfo.enabled, and launcher adds a .Main activity with a MAIN and LAUNCHER filter.
     */
    private void install(String pkg, boolean enabled, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.enabled = enabled;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void anInstalledAppIsOpenedInsteadOfDownloaded() throws Exception {
        install("com.example.installed", true, true);
        TorchAd ad = ad("inst", "game.apk", "com.example.installed");
        Intent launch = downloadAndInstall(ad);
        // For an installed package, 104001 launches its .Main activity instead of downloading.
        assertEquals(new ComponentName("com.example.installed", "com.example.installed.Main"), launch.getComponent());
        assertEquals(1, server.await("/tk/open", 1, 10000).size());

        // without a launcher activity the open fails (65); a disabled app is not started
        install("com.example.nolauncher", true, false);
        // An empty url is passed because no download is expected.
        DownloadBridge.dispatch(104001, key(ad("nolaunch", "game.apk", "com.example.nolauncher")), "");
        // A package without a launcher activity reports track event 65.
        reports("track", "event", 65, 1);
        install("com.example.disabled", false, true);
        DownloadBridge.dispatch(104001, key(ad("disabled", "game.apk", "com.example.disabled")), "");
        // The disabled package only shows this toast.
        waitFor(() -> "应用已被禁止启动".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // None of the three ads fetched the apk, and open was tracked only for the first one.
        assertEquals(0, server.received("/files/game.apk").size());
        assertEquals(1, server.received("/tk/open").size());
    }

    @Test
    public void aDownloadedButNotInstalledApkGetsItsNotificationBackAfterTheInterval() throws Exception {
        TorchAd ad = ad("later", "game.apk", "com.example.later");
        downloadAndInstall(ad);
        waitFor(() -> shell.size() == 1 && "应用Game下载完成".equals(title(notification(ad))));

        // the interval is the cloud switch's notification_time hours, 6 by default
        DownloadBridge.dispatch(8001);
        // Nothing changes after idling: the record is less than 6 hours old, so there is no new
        // title and no 8003 call.
        ShadowLooper.idleMainLooper();
        assertEquals("应用Game下载完成", title(notification(ad)));
        assertEquals(1, shell.size());

        CloudSwitchCache.saveCache(new JSONObject().put("notification_time", 0));
        Thread.sleep(2); // the record must be older than 0 hours
        DownloadBridge.dispatch(8001);
        // The restored notification gets the not-installed title, and the shell gets 8003 with
        // type 3 and the key.
        assertEquals("Game未安装，已下载完成，点击安装", title(notification(ad)));
        waitFor(() -> shell.size() == 2);
        assertEquals(3, shell.get(1)[0]);
        assertEquals(key(ad), shell.get(1)[1]);

        // shown once: the record is gone
        DownloadBridge.dispatch(8001);
        ShadowLooper.idleMainLooper();
        // shell stays at two calls.
        assertEquals(2, shell.size());
        CloudSwitchCache.saveCache(new JSONObject());
    }

    @Test
    public void preDownloadGoesToThePrecacheFolderOnceAndIsInstalledFromThere() throws Exception {
        TorchAd ad = ad("pre", "game.apk", "com.example.pre");
        // 8002 pre-downloads into the precache dir under the md5 of the key.
        DownloadBridge.dispatch(8002, ad);
        File apk = new File(CachePaths.getPrecacheDir(), Md5Utils.md5Hex(key(ad)) + ".apk");
        // the finished pre-download puts the ad into the disk pool
        File pooled = new File(CachePaths.getInternalPrecacheDir() + "ts1" + key(ad) + ".dat");
        // The pool file's name is ts1 followed by the key and .dat.
        waitFor(pooled::exists);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));

        DownloadBridge.dispatch(8002, ad);
        // The repeated 8002 gets 300 ms to act; there is still one fetch, no notification and no
        // dl_begin.
        Thread.sleep(300);
        assertEquals(1, server.received("/files/game.apk").size());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, server.received("/tk/dl_begin").size());

        // the user's click installs the pre-downloaded file
        Intent install = downloadAndInstall(ad);
        // The install points at the precache file, and the apk is not fetched again.
        assertEquals("content://" + SdkConfig.getProviderName() + apk.getAbsolutePath(), install.getDataString());
        assertEquals(1, server.await("/tk/ins_begin", 1, 10000).size());
        assertEquals(1, server.received("/files/game.apk").size());
    }
}
