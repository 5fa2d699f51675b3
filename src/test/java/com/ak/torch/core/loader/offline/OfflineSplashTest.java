/*
 * Tests offline splash caching. A scheduler start sends an adtype 7 request for the space and
 * writes each returned ad dated today or later as a file per day under the space's offline dir,
 * named adid_position_sequence.d; older day folders are removed. It also downloads the ads'
 * images, logo, video and preload videos into the ad resource dir and stores the polling config in
 * SplashConfigRegistry. The second test shows that on mobile a start with false keeps only the ad
 * file, while a start with true fetches the logo and parks the video in a wifidown list until a
 * connectivity broadcast on wifi starts it.
 */
package com.ak.torch.core.loader.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ak.ad.request.AdRequest;
import com.ak.ad.request.CipherUtil;
import com.ak.download.Downloader;
import com.ak.event.receiver.BroadcastRegistry;
import com.ak.file.FileUtils;
import com.ak.stub.AdServers;
import com.ak.stub.StubServer;
import com.ak.task.ScheduledTasks;
import com.ak.torch.config.CachePaths;
import com.ak.torch.core.loader.LoaderBridge;
import com.ak.torch.core.loader.LoaderShell;
import com.ak.util.date.DateUtils;
import com.ak.util.digest.Md5Utils;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OfflineSplashTest {

    private static final String FILES = "http://files.stub.example/files/";
    /**
     * Every file is served with these bytes, so their MD5 matches the video_md5 and md5 values the
     * tests send.
     */
    private static final String VIDEO = "splash video";

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LoaderShell.startCore(app);
        // a new process each test: the registries hold this test's Application and schedulers
        for (Class<?> type : new Class<?>[] {OfflineSchedulerRegistry.class, WifiDownloadManager.class, BroadcastRegistry.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        for (String name : new String[] {"img.png", "logo.png", "v.mp4", "pre.mp4"}) {
            server.putFile(name, VIDEO.getBytes("UTF-8"));
        }
    }

    /**
     * A yyyy-MM-dd date offset by whole days from today, e.g. -1 for yesterday.
     */
    private static String day(int offset) {
        return DateUtils.formatDateOffset("yyyy-MM-dd", offset);
    }

    /** The own server answers the offline request (adtype 7) with ads of yesterday, today and two of tomorrow. */
    private void serveOfflineAds(JSONObject extra) throws Exception {
        // a0 is dated yesterday; a1 is today's and has every media file; a2 and a3 are tomorrow's,
        // at positions 2 and 4.
        JSONArray ads = new JSONArray()
                .put(new JSONObject().put("adid", "a0").put("date", day(-1)).put("position", 3).put("sequence", 1))
                .put(new JSONObject().put("adid", "a1").put("date", day(0)).put("position", 1)
                        .put("sequence", 1).put("contentimg", FILES + "img.png").put("logo", FILES + "logo.png")
                        .put("video", FILES + "v.mp4").put("video_md5", Md5Utils.md5Hex(VIDEO)))
                .put(new JSONObject().put("adid", "a2").put("date", day(1)).put("position", 2).put("sequence", 1))
                .put(new JSONObject().put("adid", "a3").put("date", day(1)).put("position", 4).put("sequence", 2));
        // Clearing the recorded requests makes get(0) below this offline request.
        AdServers.requests.clear();
        server.route(AdServers.OWN, (request, exchange) -> {
            AdServers.readOwn(request);
            // Parsing extra's text gives a new object, so adding errno and ads leaves the caller's
            // object as it was.
            AdServers.answerOwn(request, exchange, new JSONObject(extra.toString()).put("errno", 0).put("ads", ads));
        });
    }

    /**
     * Path is the space's offline dir + day + "/" + file name.
     */
    private static File offlineFile(String space, String day, String name) {
        return new File(CachePaths.getOlDir(space) + day + "/" + name);
    }

    /** Whether each of these stand-in files was downloaded into the ad resource folder. */
    private static boolean cached(String... files) {
        for (String file : files) {
            // Exactly one file in the resource dir must match each URL by Downloader.matchesName;
            // list gives null when the dir does not exist yet.
            String[] names = new File(CachePaths.getAdResDir()).list((dir, name) -> Downloader.matchesName(name, FILES + file));
            if (names == null || names.length != 1) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void startCachesTheComingDaysAdsAndTheirResourcesSoTheSplashShowsOffline() throws Exception {
        LoaderShell.wifi(app);
        serveOfflineAds(new JSONObject()
                .put("preload_videos", new JSONArray().put(new JSONObject().put("url", FILES + "pre.mp4").put("md5", Md5Utils.md5Hex(VIDEO))))
                .put("polling_conf", new JSONArray().put(new JSONObject().put("spaceid", "SP").put("interval", 600).put("start", 60))));
        // A file from two days ago, which the start must clear away together with its day folder.
        File old = offlineFile("SP", day(-2), "old_1_1.d");
        FileUtils.writeText(old, "{}");

        OfflineSchedulerRegistry.getInstance().start(new AdRequest(new JSONObject().put("adspaceid", "SP").put("adnum", 3)), true);
        // Runs the scheduled offline job that sends the request and writes the files.
        ScheduledTasks.runPending();

        assertFalse(old.getParentFile().exists());
        // a3_4_2.d is ad a3, position 4, sequence 2, written under tomorrow's date.
        LoaderShell.waitFor(() -> offlineFile("SP", day(1), "a3_4_2.d").exists() && cached("img.png", "logo.png", "v.mp4", "pre.mp4"));
        assertTrue(offlineFile("SP", day(1), "a2_2_1.d").exists());
        JSONObject sent = AdServers.requests.get(0);
        assertEquals(7, sent.getInt("adtype"));
        assertEquals("SP", sent.getJSONArray("spaces").getJSONObject(0).getString("adspaceid"));
        JSONObject today = new JSONObject(FileUtils.readText(offlineFile("SP", day(0), "a1_1_1.d")));
        assertEquals("SP", today.getJSONObject("torchext").getString("torchspaceid"));
        // Yesterday's a0 gets no folder at all.
        assertFalse(new File(CachePaths.getOlDir("SP") + day(-1)).exists());
        // The polling interval of 600 is kept in milliseconds: 600 × 1000 = 600000.
        assertEquals(600000L, SplashConfigRegistry.getInstance().getConfig(CipherUtil.buildKey("SP", "^ag{1}")).getPollingInterval());

        // the shell's offline splash load now finds today's ad with its media on disk
        LoaderShell shell = new LoaderShell();
        // Mode 1 with a 2000 ms timeout; building the task starts the load, and its answer reaches
        // the shell.
        new SplashLoadTask(new AdRequest(new JSONObject().put("adspaceid", "SP").put("adnum", 1)), 1, 2000, -1, new LoaderBridge(shell));
        assertEquals("a1", shell.ads().get(0).getAdData().getUrl());
    }

    @Test
    public void offWifiTheVideoWaitsForWifiAndAManualStartOnlyKeepsTheAd() throws Exception {
        // Robolectric's default network is a connected mobile one
        serveOfflineAds(new JSONObject());
        // On the default mobile network a start with false writes today's file but fetches no
        // image.
        OfflineSchedulerRegistry.getInstance().start(new AdRequest(new JSONObject().put("adspaceid", "SM").put("adnum", 3)), false);
        ScheduledTasks.runPending();
        LoaderShell.waitFor(() -> offlineFile("SM", day(0), "a1_1_1.d").exists());
        assertTrue(server.received("/files/img.png").isEmpty());
        // Drops tasks left from the first start before the second one.
        ScheduledTasks.clear();

        // On mobile a start with true fetches the logo but writes the video URL to the wifidown
        // list instead of downloading it.
        OfflineSchedulerRegistry.getInstance().start(new AdRequest(new JSONObject().put("adspaceid", "SW").put("adnum", 3)), true);
        ScheduledTasks.runPending();
        File waiting = new File(CachePaths.getSharedDir(), "wifidown");
        LoaderShell.waitFor(() -> waiting.exists() && FileUtils.readText(waiting).contains("v.mp4"));
        server.await("/files/logo.png", 1, 10000);
        assertTrue(server.received("/files/v.mp4").isEmpty());

        // on wifi, once the last check is past (its stamp gone), the broadcast starts the waiting download
        LoaderShell.wifi(app);
        // The waitingDown stamp is removed so that the broadcast's check is not skipped.
        new File(CachePaths.getSingleDir(), "waitingDown").delete();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the connectivity broadcast to its receiver.
        ShadowLooper.idleMainLooper();
        assertEquals(1, server.await("/files/v.mp4", 1, 10000).size());
        // The wifidown list is deleted once the waiting download is done.
        LoaderShell.waitFor(() -> !waiting.exists());
    }
}
