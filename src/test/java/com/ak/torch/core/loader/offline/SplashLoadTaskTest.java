/*
 * Tests SplashLoadTask, which hands one splash ad for space SP to the shell or fails with a code.
 * Mode 1 uses only today's offline file and needs that ad's video to be on disk. Mode 0 asks the
 * own server unless an offline ad placed past position 1000 is ready; it rejects online ads dated
 * another day or whose video is not yet on disk (fetching that video on wifi), falls back to
 * today's offline ad on an error or timeout, and fails at once without a network. Each ad shown is
 * reported with event 100 and cache_type 2 for offline or 0 for online.
 */
package com.ak.torch.core.loader.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ak.download.Downloader;
import com.ak.file.FileUtils;
import com.ak.stub.AdServers;
import com.ak.stub.StubServer;
import com.ak.torch.SampleAds;
import com.ak.torch.config.CachePaths;
import com.ak.torch.core.ad.NativeSplashAd;
import com.ak.torch.core.loader.LoaderBridge;
import com.ak.torch.core.loader.LoaderShell;
import com.ak.torch.model.TorchAd;
import com.ak.util.date.DateUtils;

import java.io.File;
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
public class SplashLoadTaskTest {

    private static final String TODAY = DateUtils.formatDateOffset("yyyy-MM-dd", 0);

    private final LoaderShell shell = new LoaderShell();
    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LoaderShell.startCore(app);
        // Removes SP's offline folder so no file from an earlier test is picked up.
        FileUtils.deleteRecursively(new File(CachePaths.getOlDir("SP")));
        // By default the own server answers with a single ad "online".
        serveOnline(new JSONObject().put("adid", "online"));
    }

    private void serveOnline(JSONObject ad) {
        AdServers.serve(server, new JSONArray().put(ad), new JSONArray(), new JSONArray());
    }

    /** Today's offline file of space SP, as OfflineAdCacher writes it. */
    private static File offlineAd(String adId, int position, String video) throws Exception {
        // Matches the offline file layout: today's folder, adid_position_1.d, with a torchext
        // marking adtype 7 on space SP.
        JSONObject ad = new JSONObject().put("adid", adId).put("video", video).put("date", TODAY)
                .put("position", position).put("sequence", 1)
                .put("torchext", new JSONObject().put("torchspaceid", "SP").put("adspaceid", "SP").put("adtype", 7));
        File file = new File(CachePaths.getOlDir("SP") + TODAY + "/" + adId + "_" + position + "_1.d");
        FileUtils.writeText(file, ad.toString());
        return file;
    }

    /** The shell's splash load: SplashLoadTask(request, mode, timeout, start time, bridge). */
    private void load(int mode, long timeoutMs) throws Exception {
        // The current time is passed as the start time; building the task starts the load.
        new SplashLoadTask(new com.ak.ad.request.AdRequest(new JSONObject().put("adspaceid", "SP").put("adnum", 1)),
                mode, timeoutMs, System.currentTimeMillis(), new LoaderBridge(shell));
    }

    private String shownAd() throws Exception {
        return shell.ads().get(0).getAdData().getUrl();
    }

    /** The load statistics report (event 100): the ad, offline (2) or online (0), success. */
    private void assertLoadReport(String adId, int cacheType) throws Exception {
        // Picks the first report with event 100 for this ad id.
        JSONObject report = SampleAds.reports(server, 1, r -> r.optInt("event") == 100 && r.optString("adid").equals(adId)).get(0);
        assertEquals(cacheType, report.getInt("cache_type"));
        assertEquals(1, report.getInt("success"));
    }

    @Test
    public void mode1ShowsTodaysOfflineAdOnlyWhenItsMediaIsLocal() throws Exception {
        // An empty video URL needs no media, so mode 1 can show this ad.
        File file = offlineAd("off1", 5, "");
        load(1, 2000);
        Object[] call = shell.next();
        assertEquals(73051, call[0]);
        // In mode 1 the callback list holds NativeSplashAd objects; 73201 gives the TorchAd behind
        // one.
        NativeSplashAd splash = (NativeSplashAd) ((List) call[1]).get(0);
        assertEquals("off1", ((TorchAd) splash.invoke(73201)).getAdData().getUrl());
        assertLoadReport("off1", 2);

        file.delete();
        offlineAd("off2", 5, "http://files.stub.example/files/v.mp4");
        load(1, 2000);
        // A video that is not on disk makes mode 1 fail with 11000011.
        shell.failed(11000011);

        FileUtils.deleteRecursively(new File(CachePaths.getOlDir("SP")));
        load(1, 2000);
        // With no offline file mode 1 fails with 11000009 and never asks the own server.
        shell.failed(11000009);
        assertTrue(server.received(AdServers.OWN).isEmpty());
    }

    @Test
    public void mode0AsksOnlineUnlessAPositionedOfflineAdIsReady() throws Exception {
        // the first request of a run may take seconds: a long timeout leaves the online answer time
        load(0, 8000);
        assertEquals("online", shownAd());
        assertEquals("SP", AdServers.requests.get(0).getJSONArray("spaces").getJSONObject(0).getString("adspaceid"));
        assertLoadReport("online", 0);

        // an online ad of another day is not shown; with no offline file the load fails
        serveOnline(new JSONObject().put("adid", "old").put("date", DateUtils.formatDateOffset("yyyy-MM-dd", -1)));
        load(0, 8000);
        shell.failed(11040001);

        // on wifi an online ad's video not yet on disk is fetched, and the ad is shown once it is there
        String video = "http://files.stub.example/files/online.mp4";
        server.putFile("online.mp4", "video".getBytes("UTF-8"));
        LoaderShell.wifi(app);
        serveOnline(new JSONObject().put("adid", "video").put("video", video));
        load(0, 8000);
        // The video is not on disk yet, so this load fails too, but on wifi the download is
        // started.
        shell.failed(11040001);
        LoaderShell.waitFor(() -> {
            String[] names = new File(CachePaths.getAdResDir()).list((dir, name) -> Downloader.matchesName(name, video));
            return names != null && names.length == 1;
        });
        // With the video now on disk, the same online ad is shown.
        load(0, 8000);
        assertEquals("video", shownAd());

        // a failed online request falls back to today's offline ad
        File file = offlineAd("off1", 5, "");
        // An error answer falls back to today's offline ad.
        AdServers.serveErrors(server, "no fill");
        load(0, 8000);
        assertEquals("off1", shownAd());

        // an ad placed past position 1000 is shown at once, without asking online
        file.delete();
        offlineAd("off2", 1500, "");
        // Counts own-server requests beforehand to prove this load adds none.
        int asked = server.received(AdServers.OWN).size();
        load(0, 8000);
        assertEquals("off2", shownAd());
        assertEquals(asked, server.received(AdServers.OWN).size());
    }

    @Test
    public void aSlowAnswerTimesOutToTheOfflineAdAndNoNetworkFailsAtOnce() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // The route holds the answer until released and then sends a 500, so the 300 ms timeout
        // passes first.
        server.route(AdServers.OWN, (request, exchange) -> {
            answer.await(10, TimeUnit.SECONDS);
            StubServer.send(exchange, 500, new byte[0], false);
        });
        load(0, 300);
        // A timeout with no offline file fails with 11000009.
        shell.failed(11000009);

        offlineAd("off1", 5, "");
        load(0, 300);
        assertEquals("off1", shownAd());
        // Releases the held handler so it can finish.
        answer.countDown();

        // With no active network the load fails with 11000004 and sends no request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int asked = server.received(AdServers.OWN).size();
        load(0, 2000);
        shell.failed(11000004);
        assertEquals(asked, server.received(AdServers.OWN).size());
    }
}
