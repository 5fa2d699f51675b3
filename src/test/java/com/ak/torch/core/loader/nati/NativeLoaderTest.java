/*
 * Tests the native ad loader proxy through a LoaderShell that records each 73051 (ads) or 73052
 * (code, log) callback. Setup starts the core and saves cloud switches in which S1 and S3 list
 * platform 2 (space 8000, app id A) before platform 1 (O1), while S2 lists only platform 1 (O2);
 * the ad servers answer with one own ad marked for pre-download and two GDT ads. The tests cover
 * loading each request and merging the results, falling back across platforms and then to the disk
 * pool, settings carried into the own request, page counters per mode, wifi pre-download and
 * release.
 */
package com.ak.torch.core.loader.nati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ak.stub.AdServers;
import com.ak.stub.StubServer;
import com.ak.torch.SampleAds;
import com.ak.torch.cache.ApiAdResponse;
import com.ak.torch.core.cache2.DiskCacheManager;
import com.ak.torch.core.loader.LoaderBridge;
import com.ak.torch.core.loader.LoaderShell;
import com.ak.torch.core.task.config.CloudSwitchCache;
import com.ak.torch.gdt.response.GdtAdResponse;
import com.ak.torch.model.TorchAd;
import com.ak.torch.model.TorchExtInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeLoaderTest {

    /**
     * The same URL is in pre_dl_list and in the own ad's url field, which makes it the file
     * fetched on wifi.
     */
    private static final String APK = "http://files.stub.example/files/app.apk";

    private final LoaderShell shell = new LoaderShell();
    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LoaderShell.startCore(app);
        // S1 and S3 ask GDT first, then the own server; S2 only the own server
        JSONArray platforms = new JSONArray().put(new JSONObject().put("platform", 2).put("spaceid", "8000").put("appid", "A"))
                .put(new JSONObject().put("platform", 1).put("spaceid", "O1"));
        // Switch keys are "space_" plus the torch space id.
        CloudSwitchCache.saveCache(new JSONObject().put("space_S1", platforms).put("space_S3", platforms)
                .put("space_S2", new JSONArray().put(new JSONObject().put("platform", 1).put("spaceid", "O2")))
                .put("pre_dl_list", APK));
        JSONObject gdtAd = new JSONObject().put("title", "Gdt").put("interact_type", "0")
                .put("impression_link", "http://show.adserver.example/tk/imp");
        // The own ad has predl 1 and points at the APK URL; the GDT answer holds the same ad
        // twice.
        AdServers.serve(server, new JSONArray().put(new JSONObject().put("adid", "own1").put("interact_type", 1)
                .put("predl", 1).put("url", APK)), new JSONArray().put(gdtAd).put(gdtAd), new JSONArray());
    }

    /**
     * Each call builds a new proxy over the one shell, so callbacks from every loader in a test go
     * into a single queue.
     */
    private NativeAdLoaderProxy loader() {
        return new NativeAdLoaderProxy(null, new LoaderBridge(shell));
    }

    /**
     * One request object per ad count, all for one space; requests("S1", 2, 1) gives two requests
     * asking for 2 and 1 ads.
     */
    private static ArrayList<JSONObject> requests(String spaceId, int... adNums) throws Exception {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int adNum : adNums) {
            list.add(new JSONObject().put("adspaceid", spaceId).put("adnum", adNum));
        }
        return list;
    }

    /**
     * AdServers.requests records each ad request sent, so the last entry is the most recent one.
     */
    private static JSONObject lastRequest() {
        return AdServers.requests.get(AdServers.requests.size() - 1);
    }

    @Test
    public void eachRequestIsLoadedFromTheFirstPlatformAndAllAdsComeBackTogether() throws Exception {
        // Both requests go to platform 2 first; their 2 + 1 = 3 ads come back in a single 73051
        // callback.
        loader().invoke(73001, requests("S1", 2, 1));

        List<TorchAd> ads = shell.ads();
        assertEquals(3, ads.size());
        assertTrue(ads.get(0) instanceof GdtAdResponse);
        assertEquals("S1", ads.get(0).getTorchInfo().getTorchSpaceId());
        // One recorded request per list entry, and none reaches the own server.
        assertEquals(2, AdServers.requests.size());
        // The entry's spaceid 8000 and appid A are sent as pos.id and media.app_id.
        assertEquals(8000, lastRequest().getJSONObject("pos").getLong("id"));
        assertEquals("A", lastRequest().getJSONObject("media").getString("app_id"));
    }

    @Test
    public void aFailingPlatformMovesToTheNextThenToThePoolThenFails() throws Exception {
        // Failing GDT once moves S1 on to platform 1, so the ad carries O1 as its ad space.
        server.failNext(AdServers.GDT, 1);
        loader().invoke(73001, requests("S1", 1));
        List<TorchAd> ads = shell.ads();
        assertTrue(ads.get(0) instanceof ApiAdResponse);
        assertEquals("O1", ads.get(0).getTorchInfo().getAdSpaceId());
        assertEquals("O1", lastRequest().getJSONArray("spaces").getJSONObject(0).getString("adspaceid"));
        // 73001 sends no reqtimes field.
        assertFalse(lastRequest().has("reqtimes"));

        // both failing with nothing pooled: 11040001 with a line for each platform
        AdServers.serveErrors(server, "no fill");
        loader().invoke(73001, requests("S3", 1));
        String log = shell.failed(11040001);
        assertTrue(log, log.contains("pl:2 errCode:11020006") && log.contains("pl:1 errCode:11000001"));

        // an own ad pooled for the space is handed out instead
        TorchAd pooled = new ApiAdResponse(new JSONObject().put("adid", "pooled"),
                new TorchExtInfo("appkey-1", "S3", "O1", "req", System.currentTimeMillis(), 0, 3));
        DiskCacheManager.getInstance().cacheEntry(pooled);
        loader().invoke(73001, requests("S3", 1));
        assertEquals(Arrays.asList(pooled), shell.ads());
    }

    @Test
    public void settingsAndModesReachTheRequestWifiPreDownloadsAndReleaseStopsAnswers() throws Exception {
        // Pre-download only happens on wifi.
        LoaderShell.wifi(app);
        server.putFile("app.apk", "apk".getBytes("UTF-8"));
        NativeAdLoaderProxy loader = loader();
        // 73003 tags, 73004 extras, 73005 user tags and 73006 app name and package are stored on
        // the loader and checked below as fields of the next own request.
        loader.invoke(73003, new HashSet<>(Arrays.asList("tag1")));
        HashMap<String, String> extras = new HashMap<>();
        extras.put("k", "v");
        loader.invoke(73004, extras);
        loader.invoke(73005, new HashSet<>(Arrays.asList("user1")));
        loader.invoke(73006, "App", "com.app");

        // 73007 takes a mode and a request list; this first mode-2 load sends reqtimes 2.
        loader.invoke(73007, 2, requests("S2", 1));
        shell.ads();
        JSONObject sent = lastRequest();
        assertEquals("O2", sent.getJSONArray("spaces").getJSONObject(0).getString("adspaceid"));
        assertEquals("tag1", sent.getString("recom_tagid"));
        assertEquals("v", sent.getJSONObject("extra").getString("k"));
        assertEquals("user1", sent.getString("utag"));
        assertEquals("App", sent.getString("recom_appname"));
        assertEquals("com.app", sent.getString("recom_apppkg"));
        assertEquals(2, sent.getInt("reqtimes"));
        // the listed app of a pre-download ad is fetched on wifi
        assertEquals(1, server.await("/files/app.apk", 1, 10000).size());

        // an empty list loads the last one again; modes 2 and 1 count their pages apart (73001 sends none)
        for (int[] mode : new int[][] {{2, 3}, {1, -2}, {0, 1}}) {
            loader.invoke(73007, mode[0], new ArrayList<>());
            shell.ads();
            assertEquals(mode[1], lastRequest().getInt("reqtimes"));
        }

        // after release an answer still on its way is not passed on
        CountDownLatch arrived = new CountDownLatch(1), answer = new CountDownLatch(1);
        // The route signals when the request arrives and then holds the answer until the answer
        // latch is released.
        server.route(AdServers.OWN, (request, exchange) -> {
            AdServers.readOwn(request);
            arrived.countDown();
            answer.await(10, TimeUnit.SECONDS);
            AdServers.answerOwn(request, exchange, new JSONObject().put("errno", 0)
                    .put("ads", new JSONArray().put(new JSONObject().put("adid", "late"))));
        });
        // S4 has no saved platform list, yet the request still reaches the own-server route.
        loader.invoke(73001, requests("S4", 1));
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        // 73002 is sent while the answer is still held.
        loader.invoke(73002);
        answer.countDown();
        // the request's report is sent after the ads would have been passed on
        assertEquals(1, SampleAds.reports(server, 1, report -> report.optString("adspaceid").equals("S4")).size());
        assertNull(shell.calls.poll(100, TimeUnit.MILLISECONDS));
    }
}
