/*
 * Drives the core end to end under Robolectric, the way its host app would. It seeds the
 * StubServer with cloud config, app info and four ads, then starts the core through CoreBridge. It
 * then loads, shows, clicks, downloads and plays ads through the BridgeObjects the core hands
 * back, printing each outcome. The core answers by calling the shell BridgeObject, which queues
 * each call so the test can block on it with poll. Background work gets time through idle() or
 * Thread.sleep before results are read from the server's received requests, the notification
 * manager and the started activities. The steps share the ads list and the activity, so they must
 * run in order.
 */
package com.ak.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ak.ad.request.AdRequest;
import com.ak.stub.AdServers;
import com.ak.stub.StubServer;
import com.ak.torch.bridge.CoreBridge;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.loader.LoaderBridge;
import com.ak.torch.core.loader.nati.NativeAdLoaderProxy;
import com.ak.torch.core.loader.offline.SplashLoadTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the part of the app's shell (which is the maker's and not available): starts the core
 * through CoreBridge, loads and uses ads through the BridgeObjects it hands back, and prints what
 * comes back. Runs under Robolectric against the stand-in servers in stubs/ (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class ShellExample {

    /**
     * Base of every tracking link that ad() builds; tracked() reads the hits back by stripping the
     * leading "/tk/".
     */
    private static final String TK = "http://show.adserver.example/tk/";
    /**
     * Each call from the core is stored as [method, params]. The queue holds at most 32, and add
     * throws once it is full.
     */
    private final BlockingQueue<Object[]> shellCalls = new ArrayBlockingQueue<>(32);
    /**
     * Set at the start of runShell; the helper methods read requests from it.
     */
    private StubServer server;

    /** The shell's own BridgeObject: the core calls back into it. */
    private final BridgeObject shell = (method, params) -> {
        // Records the call for the test thread to poll and returns null to the core.
        shellCalls.add(new Object[] {method, params});
        return null;
    };

    private static void print(String step, Object what) {
        System.out.println("[shell] " + step + ": " + what);
    }

    /**
     * Example: ad("n1", ...) gets tk_imp holding the single link TK + "tk_imp?ad=n1", so each
     * tracking hit names both the list and the ad.
     */
    private static JSONObject ad(String id, String title) throws Exception {
        JSONObject ad = new JSONObject().put("adid", id).put("title", title).put("desc", title + " description")
                .put("interact_type", 0).put("url", "http://show.adserver.example/landing/" + id);
        for (String list : new String[] {"tk_imp", "tk_clk", "tk_dl_begin", "tk_dl_done", "tk_ins_begin", "tk_v_start", "tk_v_pause"}) {
            ad.put(list, new JSONArray().put(TK + list + "?ad=" + id));
        }
        return ad;
    }

    private void idle() throws Exception {
        // Each of ten rounds is a real 50 ms sleep for background threads, then 50 ms of
        // main-looper time for what they posted, about half a second in all.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The events the core reported to the SDK's report endpoint, in order. */
    private String reportedEvents() throws Exception {
        List<String> events = new ArrayList<>();
        for (StubServer.Received r : server.received("/report")) {
            JSONObject report = new JSONObject(r.bodyText());
            // A report with an event field lists as type:event, otherwise as type:code, and as
            // type:null when it has neither.
            events.add(report.getString("type") + ":" + report.opt(report.has("event") ? "event" : "code"));
        }
        return events.toString();
    }

    private String tracked() {
        List<String> seen = new ArrayList<>();
        for (StubServer.Received r : server.receivedAll()) {
            if (r.path.startsWith("/tk/")) {
                // Example: a hit on /tk/tk_imp with query ad=n1 lists as tk_imp?ad=n1.
                seen.add(r.path.substring(4) + "?" + r.query);
            }
        }
        return seen.toString();
    }

    private static void printNotifications(Context app, String when) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns every notification still posted, so titles from earlier steps show
        // again.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            print("notification " + when, n.extras.getString(Notification.EXTRA_TITLE));
        }
    }

    private static String adTypes() throws Exception {
        List<Object> types = new ArrayList<>();
        for (JSONObject request : AdServers.requests) {
            // A request without adtype shows as null.
            types.add(request.opt("adtype"));
        }
        return types.toString();
    }

    @Test
    public void runShell() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = StubServer.get();
        byte[] apk = "PK example apk".getBytes("UTF-8");
        // The app ad's url points at this file, and step 5 waits on the server for the request of
        // it.
        server.putFile("game.apk", apk);
        JSONObject native1 = ad("n1", "Native ad one"), native2 = ad("n2", "Native ad two");
        JSONObject apkJson = ad("a1", "Game to install").put("interact_type", 1)
                .put("url", "http://files.stub.example/files/game.apk").put("pkg", "com.example.game").put("appname", "Game");
        JSONObject videoAd = ad("v1", "Video ad").put("video", "http://files.stub.example/files/ad.mp4");
        // The cloud config lists space 1001 with platform 1, the space the native request below
        // asks for.
        server.serveCloudConfig(new JSONObject().put("space_1001", new JSONArray().put(new JSONObject().put("platform", 1).put("spaceid", "1001"))),
                "", "", 0);
        server.serveAppInfo(new JSONObject().put("category", "example"));
        // Served in this order. Later steps pick ads by index: 0 as the first native ad, 2 as the
        // app ad and 3 as the video ad.
        AdServers.serve(server, new JSONArray().put(native1).put(native2).put(apkJson).put(videoAd), new JSONArray(), new JSONArray());

        // 1. start the core
        CoreBridge core = new CoreBridge();
        print("103001 start", core.invoke(103001, app, "example-appkey"));

        // 2. load native ads through the loader proxy; the core answers 73051 with NativeAd objects
        NativeAdLoaderProxy loader = new NativeAdLoaderProxy(null, new LoaderBridge(shell));
        ArrayList<JSONObject> requests = new ArrayList<>();
        requests.add(new JSONObject().put("adspaceid", "1001").put("adnum", 4));
        loader.invoke(73001, requests);
        // Blocks up to 20 seconds for the core's first call to the shell.
        Object[] answer = shellCalls.poll(20, TimeUnit.SECONDS);
        print("loader answered", answer[0]);
        // The params of that call are an array whose first element is the list of ad
        // BridgeObjects.
        List<BridgeObject> ads = (List<BridgeObject>) ((Object[]) answer[1])[0];
        for (BridgeObject ad : ads) {
            // Each ad's 73209 value is printed with the key it gives for 73221. Later steps pass
            // that same key back to the core.
            print("  ad", ad.invoke(73209) + " (key " + ad.invoke(73221) + ")");
        }

        // 3. show the first ad in an Activity and click it
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        activity.setContentView(view);
        BridgeObject first = ads.get(0);
        first.invoke(73203, view);
        // Filled by the callback: [0] is the landing key and [1] is the landing url, both used in
        // step 4.
        String[] landing = new String[2];
        first.invoke(73218, activity, view, 0, new ActionCallBack() {
            @Override
            public void onLandingPage(String key, String url) {
                landing[0] = key;
                landing[1] = url;
            }

            @Override
            public void onAppOpened() {
            }
        }, new Point(10, 10), new Point(12, 12));
        // Gives the click's background work time to reach the tracking server before tracked()
        // reads it.
        idle();
        print("click asks for landing page", landing[1]);
        print("tracking received so far", tracked());

        // 4. open the landing page in the shell's Activity
        Activity landingActivity = Robolectric.buildActivity(Activity.class).setup().get();
        BridgeObject page = (BridgeObject) core.invoke(103003);
        // The key and url come from the click callback in step 3.
        View pageView = (View) page.invoke(1, landingActivity, landing[0]);
        page.invoke(2, landing[1]);
        idle();
        // True only when the page set its own view as the landing activity's content.
        print("landing page view", pageView.getClass().getSimpleName() + " shown: " + (shadowOf(landingActivity).getContentView() == pageView));
        print("reports so far", reportedEvents());

        // 5. click the app ad: the core downloads its apk; 103002 pauses ([22, key]) and starts ([21, _, key]) it
        core.invoke(103002, 100, shell);
        BridgeObject apkAd = ads.get(2);
        String apkKey = (String) apkAd.invoke(73221);
        apkAd.invoke(73218, activity, view, 0, null, new Point(5, 5), new Point(6, 6));
        core.invoke(103002, 22, apkKey);
        printNotifications(app, "after pause");
        core.invoke(103002, 21, "", apkKey);
        // Waits on the server for the apk request before the notifications and the started
        // activity are checked.
        server.await("/files/game.apk", 1, 10000);
        Thread.sleep(500);
        idle();
        printNotifications(app, "after start");
        print("install asked of Android", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // 6. play the video ad
        String videoKey = (String) ads.get(3).invoke(73221);
        // ShadowMediaPlayer only prepares sources registered here; this info gives a 10000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://files.stub.example/files/ad.mp4"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        BridgeObject player = (BridgeObject) core.invoke(103004, activity, videoKey, true);
        View playerView = (View) player.invoke(77001);
        activity.setContentView(playerView);
        player.invoke(77003);
        // Three seconds of main-looper time let the player run before its state and position are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        print("player playing", player.invoke(77017) + ", position " + player.invoke(77002) + " ms");
        player.invoke(77006);
        print("player after pause playing", player.invoke(77017));
        player.invoke(77010);
        idle();
        print("video tracking", tracked());

        // 7. load a splash ad (online, mode 0)
        shellCalls.clear();
        // Only the constructor is called here. Its answer still comes back through the shell, as
        // with the native load.
        new SplashLoadTask(new AdRequest(new JSONObject().put("adspaceid", "2001").put("adnum", 1)), 0, 3000, -1,
                new LoaderBridge(shell));
        Object[] splash = shellCalls.poll(20, TimeUnit.SECONDS);
        // Same answer shape as the native load: the first element of the params is the list, and
        // its first ad is used.
        BridgeObject splashAd = ((List<BridgeObject>) ((Object[]) splash[1])[0]).get(0);
        print("splash answered", splash[0] + " with " + splashAd.getClass().getSimpleName() + " \"" + splashAd.invoke(73209) + "\"");
        // Counts every request the ad server read across all steps, with the adtype of each.
        print("requests the ad server read", AdServers.requests.size() + ", ad types " + adTypes());
        print("all reports", reportedEvents());
    }
}
