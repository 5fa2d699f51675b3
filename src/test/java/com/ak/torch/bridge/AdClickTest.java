/*
 * Tests where a click on each platform's ad object leads, using Robolectric's package manager and
 * its record of started activities, together with the stub server. Helpers make a link resolvable
 * by an installed app, poll for the next started activity, and route a click url to a JSON answer
 * that carries a click id and a download link. Each test then checks the filled tracking macros,
 * the event reports, whether the shell callback got a landing page, and whether an apk request
 * reached the server.
 */
package com.ak.torch.bridge;

import static com.ak.torch.SampleAds.HOST;
import static com.ak.torch.SampleAds.events;
import static com.ak.torch.SampleAds.nativeAd;
import static com.ak.torch.SampleAds.own;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import com.ak.stub.StubServer;
import com.ak.torch.SampleAds;
import com.ak.torch.SampleAds.Shell;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.model.TorchAd;
import com.ak.util.AppContext;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Clicks on the ad objects (73218/73202) of each platform: tracking, landing page, download, deep link. */
@RunWith(RobolectricTestRunner.class)
public class AdClickTest {

    private StubServer server;
    private Application app;
    private View view;
    /**
     * JUnit creates a new instance for each test, so this Shell and its queues start empty in
     * every test.
     */
    private final Shell shell = new Shell();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        server = StubServer.get();
        server.reset();
        view = new View(app);
        // Laying the view out at 100 by 50 gives it width 100, the value the width macros are
        // filled with.
        view.layout(0, 0, 100, 50);
    }

    private String param(String path, String name) throws InterruptedException {
        return SampleAds.param(server, path, name);
    }

    /** Lets Android resolve ACTION_VIEW of the link (in that package). */
    private void installAppFor(String link, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // With a null pkg a placeholder viewer package answers, and setPackage(null) leaves the
        // registered intent unrestricted.
        info.activityInfo.packageName = pkg != null ? pkg : "com.example.viewer";
        info.activityInfo.name = info.activityInfo.packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(pkg), info);
    }

    /**
     * Polls every 20 ms for up to 10 s, since the click may start the activity from another
     * thread. Returns null if no activity started in that time.
     */
    private Intent startedActivity() throws InterruptedException {
        Intent intent;
        for (long end = System.currentTimeMillis() + 10000;
             (intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        return intent;
    }

    /**
     * Routes path to a 200 reply with ret 0 and data holding clickid and dstlink. Later tests show
     * the click taking that id and fetching that link.
     */
    private void answer(String path, String clickId, String dstlink) {
        server.route(path, (request, exchange) -> StubServer.send(exchange, 200, new JSONObject().put("ret", 0)
                .put("data", new JSONObject().put("clickid", clickId).put("dstlink", dstlink)).toString().getBytes("UTF-8"), false));
    }

    @Test
    public void ownAdClickFillsTheMacrosReportsAndOpensTheLandingPageInTheShell() throws Exception {
        BridgeObject ad = nativeAd(1, own("c1", HOST + "/land/c1"));
        // Click type 0 with down (5,6) and up (7,8): xy gets all four numbers and e gets 21, while
        // the reported event keeps click_type 0 and y 8.
        ad.invoke(73218, null, view, 0, shell, new Point(5, 6), new Point(7, 8));

        assertEquals(ad.invoke(73221) + " " + HOST + "/land/c1", shell.landing());
        assertEquals("21", param("/tk/c1/tk_clk", "e"));
        assertEquals("5,6,7,8", param("/tk/c1/tk_clk", "xy"));
        assertEquals("100", param("/tk/c1/tk_clk", "w"));
        JSONObject event = events(server, "c1", 21, 1).get(0);
        assertEquals(0, event.getInt("click_type"));
        assertEquals(8, event.getInt("y"));
    }

    @Test
    public void clickTypeAndCallbackPickWhereTheClickLeads() throws Exception {
        // a click on a part of the ad is tracked as 22
        BridgeObject ad = nativeAd(1, own("c2", HOST + "/land/c2"));
        // Click type 2 with no points still opens the landing page in the shell.
        ad.invoke(73218, null, view, 2, shell, null, null);
        assertEquals(ad.invoke(73221) + " " + HOST + "/land/c2", shell.landing());
        assertEquals("22", param("/tk/c2/tk_clk", "e"));

        // click type 8 on an ad with a deep link: Android opens the url, in its browser first
        installAppFor(HOST + "/land/c3", "com.example.browser");
        ad = nativeAd(1, own("c3", HOST + "/land/c3").put("deeplink", "torchapp://c3").put("browser_pkg", "com.example.browser"));
        // 73202 takes no points. Type 8 on an ad with a deep link has Android open the landing url
        // in browser_pkg, and the shell is still told that the app opened.
        ad.invoke(73202, null, view, 8, shell);
        Intent opened = startedActivity();
        assertEquals(HOST + "/land/c3", opened.getDataString());
        assertEquals("com.example.browser", opened.getPackage());
        assertTrue(shell.appOpened.await(10, TimeUnit.SECONDS));

        // no callback from the shell: Android opens the landing page
        installAppFor(HOST + "/land/c4", null);
        // With a null callback the landing page goes to Android as ACTION_VIEW, and the registered
        // resolver starts it.
        nativeAd(1, own("c4", HOST + "/land/c4")).invoke(73202, null, view, 0, null);
        assertEquals(HOST + "/land/c4", startedActivity().getDataString());
        assertTrue(shell.landings.isEmpty());
    }

    @Test
    public void downloadAdHandsItsApkUrlToTheDownloader() throws Exception {
        // The server holds a 2048-byte file, so the download shows up as a GET for it.
        server.putFile("c5.apk", new byte[2048]);
        BridgeObject ad = nativeAd(1, own("c5", "http://files.stub.example/files/c5.apk").put("interact_type", 1)
                .put("pkg", "com.example.c5").put("appname", "C5"));
        ad.invoke(73202, null, view, 0, shell);
        assertEquals("GET", server.await("/files/c5.apk", 1, 10000).get(0).method);
        assertEquals("41", param("/tk/c5/tk_dl_begin", "e"));
        assertTrue(shell.landings.isEmpty());
    }

    @Test
    public void deepLinkThatFailsFallsBackAndOneThatOpensTheAppReportsActivationOnce() throws Exception {
        BridgeObject ad = nativeAd(1, own("d1", HOST + "/land/d1").put("deeplink", "torchapp://d1").put("pkg", "com.example.d1"));
        ad.invoke(73218, null, view, 0, shell, null, null);
        assertEquals(ad.invoke(73221) + " " + HOST + "/land/d1", shell.landing());
        assertEquals("72", param("/tk/d1/tk_dp_fail", "e"));
        assertEquals("21", param("/tk/d1/tk_dp_fail", "err"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // the landing click left its callback waiting: only the click that opens the app is told
        installAppFor("torchapp://d1", "com.example.d1");
        Shell opener = new Shell();
        ad.invoke(73218, null, view, 0, opener, null, null);
        ad.invoke(73218, null, view, 0, opener, null, null);
        assertTrue(opener.appOpened.await(10, TimeUnit.SECONDS));
        assertEquals(1, shell.appOpened.getCount());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("torchapp://d1", opened.getDataString());
        assertEquals("com.example.d1", opened.getPackage());
        assertEquals(2, server.await("/tk/d1/tk_dp_suc", 2, 10000).size());
        assertEquals("71", param("/tk/d1/tk_dp_suc", "e"));
        assertEquals("61", param("/tk/d1/tk_open", "e"));
        assertEquals(1, server.received("/tk/d1/tk_open").size());
        assertTrue(shell.landings.isEmpty() && opener.landings.isEmpty());
    }

    @Test
    public void process203ClickFollowsTheRedirectsOrTakesTheClickIdAndDownloads() throws Exception {
        String landing = HOST + "/echo?land=r1";
        // processid 203 makes the click request the redirect url with its macros filled, so
        // __DOWN_X__ becomes 3, and the final url is handed to the shell.
        BridgeObject ad = nativeAd(1, own("r1", HOST + "/redirect?to=" + Uri.encode(landing) + "&x=__DOWN_X__")
                .put("processid", "203"));
        ad.invoke(73218, null, view, 0, shell, new Point(3, 4), new Point(5, 6));
        assertEquals(ad.invoke(73221) + " " + landing, shell.landing());
        assertEquals("3", param("/redirect", "x"));
        assertEquals(1, events(server, "r1", 21, 1).size());

        server.putFile("r2.apk", new byte[2048]);
        // Here the click url answers with click id ck2 and an apk link. The apk is fetched, and
        // tk_dl_begin carries ck2 in clk.
        answer("/clk/r2", "ck2", "http://files.stub.example/files/r2.apk");
        ad = nativeAd(1, own("r2", HOST + "/clk/r2").put("processid", "203").put("interact_type", 1));
        ad.invoke(73218, null, view, 0, shell, null, null);
        assertEquals(1, server.await("/files/r2.apk", 1, 10000).size());
        assertEquals("ck2", param("/tk/r2/tk_dl_begin", "clk"));
        assertTrue(shell.landings.isEmpty());
    }

    @Test
    public void gdtAdShowsOnceAndOpensWhereItsClickUrlLeads() throws Exception {
        String landing = HOST + "/echo?land=g1";
        BridgeObject ad = nativeAd(2, SampleAds.gdt("g1", 0,
                HOST + "/redirect?to=" + Uri.encode(landing) + "&w=__WIDTH__&rw=__REQ_WIDTH__&dx=__DOWN_X__"));
        // Two show calls send a single impression request.
        ad.invoke(73203, view);
        ad.invoke(73203, view);
        ad.invoke(73218, null, view, 0, shell, new Point(5, 6), new Point(7, 8));

        assertEquals(ad.invoke(73221) + " " + landing, shell.landing());
        // Both width macros get the view width 100, and the down x gets 5.
        assertEquals("100", param("/redirect", "w"));
        assertEquals("100", param("/redirect", "rw"));
        assertEquals("5", param("/redirect", "dx"));
        assertEquals(1, server.await("/tk/g1/imp", 1, 10000).size());
    }

    @Test
    public void gdtDownloadClickPutsTheClickIdIntoTheConversionLinkAndDownloads() throws Exception {
        server.putFile("g2.apk", new byte[2048]);
        answer("/clk/g2", "ck-g2", "http://files.stub.example/files/g2.apk");
        BridgeObject ad = nativeAd(2, SampleAds.gdt("g2", 1, HOST + "/clk/g2"));
        ad.invoke(73218, null, view, 0, shell, null, null);

        assertEquals(1, server.await("/files/g2.apk", 1, 10000).size());
        // The conversion link gets act 5 and the click id, and the ad's stored conversion_link is
        // rewritten to end with that id.
        assertEquals("5", param("/tk/g2/conv", "act"));
        assertEquals("ck-g2", param("/tk/g2/conv", "clk"));
        assertTrue(((TorchAd) ad.invoke(73201)).getJson().getString("conversion_link").endsWith("clk=ck-g2"));
        assertTrue(shell.landings.isEmpty());
    }

    @Test
    public void clickRequestThatFailsIsReportedAsAnError() throws Exception {
        // The click url answers 500 and is requested twice. Then one error report is sent with
        // code 12010005 and the ad's adspaceid 1001, and no landing page opens.
        nativeAd(2, SampleAds.gdt("g3", 0, HOST + "/status/500")).invoke(73218, null, view, 0, shell, null, null);

        List<JSONObject> errors = SampleAds.reports(server, 1,
                json -> json.optString("type").equals("error") && json.optInt("code") == 12010005);
        assertEquals(1, errors.size());
        assertEquals("1001", errors.get(0).getString("adspaceid"));
        assertEquals(2, server.received("/status/500").size());
        assertTrue(shell.landings.isEmpty());
    }

    @Test
    public void inMobiAdReportsShowAndClickOnceAndOpensItsLandingPage() throws Exception {
        BridgeObject ad = nativeAd(3, SampleAds.inMobi("m1", HOST + "/land/m1"));
        ad.invoke(73203, view);
        ad.invoke(73203, view);
        // Two shows and two clicks: each click opens the landing page, but imp and clk are each
        // requested only once.
        ad.invoke(73218, null, view, 0, shell, null, null);
        ad.invoke(73218, null, view, 0, shell, null, null);

        String expected = ad.invoke(73221) + " " + HOST + "/land/m1";
        assertEquals(expected, shell.landing());
        assertEquals(expected, shell.landing());
        assertEquals(1, server.await("/tk/m1/imp", 1, 10000).size());
        assertEquals(1, server.await("/tk/m1/clk", 1, 10000).size());
        assertEquals(1, server.received("/tk/m1/imp").size());
    }
}
