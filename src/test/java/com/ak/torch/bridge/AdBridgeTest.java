/*
 * Exercises the bridge's numeric dispatch against Robolectric and the stub HTTP server. The tests
 * build each platform's ad from JSON, wrap it as an ad object and read its fields through getter
 * codes. They also check the reports and tracking requests that show, touch, close, video and
 * splash calls send. Types 1, 2 and 3 map to three response classes, and a cached ad picks its
 * class from the two-character prefix of its key. Tracking urls are checked by the query
 * parameters the server received after the macros were filled.
 */
package com.ak.torch.bridge;

import static com.ak.torch.SampleAds.HOST;
import static com.ak.torch.SampleAds.events;
import static com.ak.torch.SampleAds.own;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;

import com.ak.file.FileUtils;
import com.ak.stub.StubServer;
import com.ak.torch.SampleAds;
import com.ak.torch.ad.interaction.LinkedImageAdHandler;
import com.ak.torch.cache.ApiAdResponse;
import com.ak.torch.callback.AdResultCallback;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.config.CachePaths;
import com.ak.torch.core.ad.NativeSplashAd;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.core.cache3.PageLoader;
import com.ak.torch.d.click.ClickAdHandler;
import com.ak.torch.gdt.response.GdtAdResponse;
import com.ak.torch.inmobi.model.InMobiAdResponse;
import com.ak.torch.model.TorchAd;
import com.ak.util.AppContext;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest {

    /**
     * The shared stub server is reset before each test, so request counts start at zero.
     */
    private StubServer server;
    private View view;

    @Before
    public void setUp() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        server = StubServer.get();
        server.reset();
        // A plain, unattached view that is passed to the show and click calls.
        view = new View(RuntimeEnvironment.getApplication());
    }

    private String param(String path, String name) throws InterruptedException {
        return SampleAds.param(server, path, name);
    }

    @Test
    public void eachPlatformsAdIsBuiltFromItsJsonAndItsAdObjectAnswersFromIt() throws Exception {
        // Type 1 builds the own-platform ad. interact_type and ext are added so the getters that
        // return them can be checked.
        TorchAd own = (TorchAd) AdBridge.dispatch(102007, 1,
                own("a1", HOST + "/land/a1").put("interact_type", 1).put("ext", new JSONObject().put("k", "v")));
        assertTrue(own instanceof ApiAdResponse);
        BridgeObject ad = (BridgeObject) AdBridge.dispatch(102003, own, 1);
        // 73201 returns the very ad that the object wraps, checked by identity.
        assertSame(own, ad.invoke(73201));
        assertEquals("Own a1", ad.invoke(73209));
        assertEquals("Own a1", ((JSONObject) ad.invoke(73220)).getString("title"));
        assertEquals("v", ((JSONObject) ad.invoke(73206)).getString("k"));
        assertEquals(240, ad.invoke(73213));
        assertEquals(1, ad.invoke(73214));
        assertEquals(HOST + "/land/a1", ad.invoke(80001));
        assertEquals(own.getAdData().getId(), ad.invoke(73221));
        // These getters are all false for an own ad that has not been shown yet. 80002 turns true
        // after the show call below.
        for (int getter : new int[] {73205, 73222, 73223, 75001, 80002}) {
            assertEquals("getter " + getter, false, ad.invoke(getter));
        }
        ad.invoke(73203, view);
        assertEquals(true, ad.invoke(80002));

        // A new CoreBridge accepts the same codes as AdBridge.dispatch, shown here for the type-2
        // ad.
        Object gdt = new CoreBridge().invoke(102007, 2, SampleAds.gdt("a3", 1, HOST + "/clk/a3"));
        assertTrue(gdt instanceof GdtAdResponse);
        ad = (BridgeObject) new CoreBridge().invoke(102003, gdt, 1);
        assertEquals("Gdt a3", ad.invoke(73209));
        assertEquals(HOST + "/clk/a3", ad.invoke(80001));
        Object inMobi = AdBridge.dispatch(102007, 3, SampleAds.inMobi("a4", HOST + "/land/a4"));
        assertTrue(inMobi instanceof InMobiAdResponse);
        // For the type-3 ad, 73213 gives the screenshot height 250, just as the own ad gave its h
        // field 240.
        assertEquals(250, ((BridgeObject) AdBridge.dispatch(102003, inMobi, 1)).invoke(73213));
        // a type no platform has, or JSON the platform can't read, builds nothing
        assertNull(AdBridge.dispatch(102007, 9, own("a5", "")));
        // Type 3 given own-platform JSON yields null.
        assertNull(AdBridge.dispatch(102007, 3, own("a6", "")));
    }

    @Test
    public void aRequestForAnUnknownPlatformFails() throws Exception {
        // Uses an array so the anonymous callback can store the error code it receives.
        int[] code = {0};
        // The page loader gets a single entry with platform 9, which no platform handles, so the
        // request ends in onError with code 1104002.
        AdBridge.dispatch(102001, new PageLoader(new JSONArray().put(new JSONObject().put("platform", 9)))
                .loadPage("torch-space", 3), "req-9", new AdResultCallback() {
                    public void onSuccess(List ads) { }
                    public void onError(int errorCode, String message) {
                        code[0] = errorCode;
                    }
                    public void onData(JSONObject json) { }
                });
        assertEquals(1104002, code[0]);
    }

    @Test
    public void aStoredAdsKeyPrefixPicksItsType() throws Exception {
        // the same stored JSON (readable by every platform) under a key of each type
        String json = SampleAds.inMobi("k1", HOST + "/land/k1").toString(), tail = Long.toHexString(System.nanoTime());
        // The same JSON is written under five keys that differ only in their prefix. The nanoTime
        // tail keeps the file names unique across runs.
        for (String prefix : new String[] {"01", "02", "03", "09", "xx"}) {
            File file = new File(CachePaths.getAdBeanDir() + prefix + tail);
            FileUtils.ensureFile(file);
            FileUtils.writeText(file, json);
        }
        assertEquals(ApiAdResponse.class, ResponseCache.getEntry("01" + tail).getClass());
        assertEquals(GdtAdResponse.class, ResponseCache.getEntry("02" + tail).getClass());
        assertEquals(InMobiAdResponse.class, ResponseCache.getEntry("03" + tail).getClass());
        // Prefixes 09 and xx match no type, so no entry is built even though the file exists.
        assertNull(ResponseCache.getEntry("09" + tail));
        assertNull(ResponseCache.getEntry("xx" + tail));
    }

    @Test
    public void ownAdReportsItsShowTouchCloseAndDislike() throws Exception {
        BridgeObject ad = SampleAds.nativeAd(1, own("s1", HOST + "/land/s1"));
        // Shows twice, the second time with true. Events 11 and 10 are each reported, and tk_imp
        // is requested only once, as checked at the end.
        ad.invoke(73203, view);
        ad.invoke(73203, view, true);
        assertEquals(1, events(server, "s1", 11, 1).size());
        assertEquals(1, events(server, "s1", 10, 1).size());
        assertEquals("10", param("/tk/s1/tk_imp", "e"));

        // A touch at (7, 8) is reported as event 22 with y 8, and 22 also fills the e macro of
        // tk_clk.
        ad.invoke(80003, new Point(7, 8));
        assertEquals(8, events(server, "s1", 22, 1).get(0).getInt("y"));
        assertEquals("22", param("/tk/s1/tk_clk", "e"));

        // 73204, and 73219 with dislike id 3 and its name, each send event 31. So two events are
        // awaited, and one of them carries the dislike fields.
        ad.invoke(73204);
        ad.invoke(73219, 3, "seen it");
        List<JSONObject> closes = events(server, "s1", 31, 2);
        assertEquals(2, closes.size());
        assertTrue(closes.stream().anyMatch(e -> e.optString("dislike_name").equals("seen it") && e.optInt("dislike_id") == 3));
        assertEquals(1, server.received("/tk/s1/tk_imp").size());
    }

    @Test
    public void ownVideoAdReportsPlaybackEventsAndPassedPoints() throws Exception {
        // The two points at 5 s and 10 s are each reported once playback passes them, together
        // with their ids.
        BridgeObject ad = SampleAds.nativeAd(1, own("v1", "").put("video", HOST + "/files/v1.mp4").put("ttl", -1)
                .put("video_points", new JSONArray().put(new JSONObject().put("second", 5).put("id", 1))
                        .put(new JSONObject().put("second", 10).put("id", 2))));
        assertEquals(true, ad.invoke(73205));
        assertEquals(true, ad.invoke(75001));
        ad.invoke(75004, view, 81, 0);
        // Progress to 6000 ms passes only the 5 s point, so exactly one event 80 with component 1
        // is expected; the later 12000 ms call passes the 10 s point.
        ad.invoke(75003, 6000);
        List<JSONObject> points = events(server, "v1", 80, 1);
        assertEquals(1, points.size());
        assertEquals(1, points.get(0).getInt("component"));
        ad.invoke(75002, 84, 6000);
        ad.invoke(75002, 85, 12000);

        // Playback calls fill the e and t macros of their tracking urls with the event code and
        // the position in ms.
        assertEquals("81", param("/tk/v1/tk_v_start", "e"));
        assertEquals("6000", param("/tk/v1/tk_v_pause", "t"));
        assertEquals("12000", param("/tk/v1/tk_v_skip", "t"));
        assertEquals(1, SampleAds.reports(server, 1, e -> e.optString("adid").equals("v1")
                && e.optInt("event") == 80 && e.optInt("component") == 2).size());
    }

    @Test
    public void splashAdObjectShowsAndClicksThroughItsPlatformsHandler() throws Exception {
        TorchAd own = (TorchAd) AdBridge.dispatch(102007, 1, own("sp1", HOST + "/land/sp1"));
        // 102005 wraps the ad as a splash object whose handler depends on the ad; for this own ad
        // it is a linked-image handler.
        NativeSplashAd splash = (NativeSplashAd) new CoreBridge().invoke(102005, own, 1);
        assertTrue(splash.handler instanceof LinkedImageAdHandler);
        splash.invoke(73203, view);
        assertEquals("10", param("/tk/sp1/tk_imp", "e"));
        SampleAds.Shell shell = new SampleAds.Shell();
        // Clicks with the Shell callback and down and up points; the landing page arrives on the
        // shell's queue as "key url".
        splash.invoke(73218, null, view, 0, shell, new Point(1, 1), new Point(2, 2));
        assertEquals(splash.invoke(73221) + " " + HOST + "/land/sp1", shell.landing());

        Object gdt = AdBridge.dispatch(102007, 2, SampleAds.gdt("sp2", 0, HOST + "/clk/sp2"));
        // A type-2 ad with interact_type 0 gets the click handler instead.
        assertTrue(((NativeSplashAd) AdBridge.dispatch(102005, gdt, 1)).handler instanceof ClickAdHandler);
    }
}
