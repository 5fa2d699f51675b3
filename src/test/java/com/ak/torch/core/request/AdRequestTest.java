/*
 * Runs the three ad parsers (the own-server com.ak.torch.ad.request.AdRequest, GdtAdRequest and
 * InMobiRequest) through AdRequest against StubServer routes set up by AdServers. Each test checks
 * two things: the request body the parser sent, and what reached the callback. setUp installs one
 * canned answer per platform before each test. page builds the PageCursor a parser reads its
 * space, app id and ad count from. request starts the AdRequest and blocks on the Outcome latch
 * until onSuccess or onError runs. The failure tests then replace single routes, so each
 * expectation depends on the route set just before it.
 */
package com.ak.torch.core.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ak.stub.AdServers;
import com.ak.stub.StubServer;
import com.ak.torch.callback.AdParser;
import com.ak.torch.callback.AdResultCallback;
import com.ak.torch.common.base.Config;
import com.ak.torch.cache.ApiAdResponse;
import com.ak.torch.core.cache3.PageCursor;
import com.ak.torch.core.cache3.PageLoader;
import com.ak.torch.d.request.GdtAdRequest;
import com.ak.torch.gdt.response.GdtAdResponse;
import com.ak.torch.inmobi.model.InMobiAdResponse;
import com.ak.torch.inmobi.request.InMobiRequest;
import com.ak.torch.model.TorchAd;
import com.ak.util.AppContext;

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
public class AdRequestTest {

    /** What reached the request's AdResultCallback. */
    static final class Outcome implements AdResultCallback {
        /**
         * Counts down once, on success or on error; onData does not release it, so a waiting test
         * resumes only on the final outcome.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Raw List as the callback declares it; tests cast each element to the platform's response
         * type.
         */
        List ads;
        /**
         * Stays zero unless onError ran.
         */
        int code;
        String message;
        /**
         * Set only by onData, so it stays null when the answer could not be read, which the
         * unreadable-answer test checks.
         */
        JSONObject json;

        @Override
        public void onSuccess(List ads) {
            this.ads = ads;
            // The fields are written before countDown, and the latch makes those writes visible to
            // the test thread once await returns.
            done.countDown();
        }

        @Override
        public void onError(int code, String message) {
            this.code = code;
            this.message = message;
            done.countDown();
        }

        @Override
        public void onData(JSONObject json) {
            this.json = json;
        }
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Context and app key come first because the request bodies read them; the own-server test
        // expects apppkg to equal this application's package name.
        AppContext.setContext(RuntimeEnvironment.getApplication());
        Config.APPKEY = "appkey-1";
        server = StubServer.get();
        // The server comes from a static getter, so it is reset before this test's answers are
        // served.
        server.reset();
        // The three arrays are the answers read back later: own1 and own2 for the own server (two
        // ads, matching adnum 2), one Gdt ad, and one InMobi ad whose landingPage and the urls
        // under eventTracking "18" are asserted later.
        AdServers.serve(server,
                new JSONArray().put(new JSONObject().put("adid", "own1").put("title", "Own ad").put("url", "http://land/1"))
                        .put(new JSONObject().put("adid", "own2").put("title", "Own ad 2")),
                new JSONArray().put(new JSONObject().put("title", "Gdt ad").put("interact_type", "0")
                        .put("impression_link", "http://gdt/imp").put("click_link", "http://gdt/clk")),
                new JSONArray().put(new JSONObject().put("pubContent", new JSONObject().put("title", "InMobi ad")
                                .put("screenshots", new JSONObject().put("url", "http://img/3").put("width", 320).put("height", 240)))
                        .put("landingPage", "http://land/3")
                        .put("eventTracking", new JSONObject().put("18", new JSONObject().put("urls", new JSONArray().put("http://inmobi/imp"))))));
    }

    /** The cursor the loaders make for an ad space through its platform list (CommonBridge 102006). */
    private static PageCursor page(int platform, String spaceId, int adNum) throws Exception {
        // The platform list has one entry with an appid of "app-" plus the platform number, so
        // platform 2 gives app-2, which the Gdt test reads back as media.app_id; every ad carries
        // torch space "torch-space" in its torch info.
        PageCursor page = new PageLoader(new JSONArray().put(new JSONObject().put("platform", platform)
                .put("spaceid", spaceId).put("appid", "app-" + platform))).loadPage("torch-space", 3);
        // The cache's adnum is what goes out as the requested count, so page(1, "1001", 2) sends
        // spaces[0].adnum 2.
        page.setAdCache(new com.ak.ad.request.AdRequest(new JSONObject().put("adnum", adNum)).setAdSpaceId(spaceId));
        page.setCachePosition(adNum);
        return page;
    }

    private static Outcome request(AdParser parser) throws Exception {
        Outcome outcome = new Outcome();
        new AdRequest(parser, outcome).startRequest();
        // Bounds the wait to 20 seconds; the assert fails the test if neither onSuccess nor
        // onError ran by then.
        assertTrue(outcome.done.await(20, TimeUnit.SECONDS));
        return outcome;
    }

    @Test
    public void ownServerGetsTheEncryptedRequestAndItsAdsArrive() throws Exception {
        Outcome outcome = request(new com.ak.torch.ad.request.AdRequest(page(1, "1001", 2), "req-1"));

        // AdServers.requests holds the received bodies as JSON objects, and index 0 is this test's
        // request.
        JSONObject sent = AdServers.requests.get(0);
        JSONObject space = sent.getJSONArray("spaces").getJSONObject(0);
        assertEquals("1001", space.getString("adspaceid"));
        assertEquals(2, space.getInt("adnum"));
        assertEquals(3, sent.getInt("adtype"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getString("apppkg"));
        assertTrue(sent.has("androidid") && sent.has("sw") && sent.has("net"));
        assertEquals(2, outcome.ads.size());
        ApiAdResponse ad = (ApiAdResponse) outcome.ads.get(0);
        assertEquals("own1", ad.getAdData().getUrl());
        // The torch info combines three sources: the torch space from loadPage, the ad space from
        // page and the request id given to the parser.
        assertEquals("torch-space", ad.getTorchInfo().getTorchSpaceId());
        assertEquals("1001", ad.getTorchInfo().getAdSpaceId());
        assertEquals("req-1", ad.getTorchInfo().getReqId());
    }

    @Test
    public void gdtGetsThePositionAndItsAdsArrive() throws Exception {
        Outcome outcome = request(new GdtAdRequest(page(2, "8000", 1), "req-2"));

        JSONObject sent = AdServers.requests.get(0);
        // Gdt sends the space id as a number in pos.id and the ad count as pos.ad_count.
        assertEquals(8000, sent.getJSONObject("pos").getLong("id"));
        assertEquals(1, sent.getJSONObject("pos").getInt("ad_count"));
        assertEquals("app-2", sent.getJSONObject("media").getString("app_id"));
        assertEquals("android", sent.getJSONObject("device").getString("os"));
        GdtAdResponse ad = (GdtAdResponse) outcome.ads.get(0);
        // Priority equals the platform number in these tests: 2 here, 3 for InMobi.
        assertEquals(2, ad.getAdData().getPriority());
        assertEquals("Gdt ad", ad.getJson().getString("title"));
    }

    @Test
    public void inMobiGetsThePlacementAndItsAdsArrive() throws Exception {
        Outcome outcome = request(new InMobiRequest(page(3, "1500", 1), "req-3"));

        JSONObject sent = AdServers.requests.get(0);
        assertEquals("1500", sent.getJSONObject("app").getString("id"));
        assertTrue(sent.getJSONObject("device").has("connectiontype"));
        InMobiAdResponse ad = (InMobiAdResponse) outcome.ads.get(0);
        assertEquals(3, ad.getAdData().getPriority());
        // The InMobi landingPage becomes the listener url, and the url list under eventTracking
        // "18" becomes the parser's impression urls.
        assertEquals("http://land/3", ad.getAdData().getListener().url);
        assertEquals("[http://inmobi/imp]", ad.getAdData().getParser().getImpressionUrls().toString());
    }

    @Test
    public void serverErrorFormsAndEmptyListsFailWithThePlatformsCode() throws Exception {
        // Every platform answers with its error form carrying "no fill"; only InMobi's message is
        // checked for being passed through.
        AdServers.serveErrors(server, "no fill");
        // Each platform has its own code for an error answer: 11000001 for the own server,
        // 11020006 for Gdt, 11030001 for InMobi.
        assertEquals(11000001, request(new com.ak.torch.ad.request.AdRequest(page(1, "1001", 1), "r")).code);
        assertEquals(11020006, request(new GdtAdRequest(page(2, "8000", 1), "r")).code);
        Outcome inMobi = request(new InMobiRequest(page(3, "1500", 1), "r"));
        assertEquals(11030001, inMobi.code);
        assertEquals("no fill", inMobi.message);

        // Empty ad arrays are a separate failure with different codes: 11000005, 11020007 and
        // 11030004.
        AdServers.serve(server, new JSONArray(), new JSONArray(), new JSONArray());
        assertEquals(11000005, request(new com.ak.torch.ad.request.AdRequest(page(1, "1001", 1), "r")).code);
        assertEquals(11020007, request(new GdtAdRequest(page(2, "8000", 1), "r")).code);
        assertEquals(11030004, request(new InMobiRequest(page(3, "1500", 1), "r")).code);
    }

    @Test
    public void unreadableAnswersHttpErrorsAndLostConnectionsFail() throws Exception {
        // A status 200 body that fails decryption gives 11000003, and onData is never called for
        // it.
        server.route(AdServers.OWN, (request, exchange) -> StubServer.send(exchange, 200, "not encrypted".getBytes(), false));
        Outcome undecryptable = request(new com.ak.torch.ad.request.AdRequest(page(1, "1001", 1), "r"));
        assertEquals(11000003, undecryptable.code);
        assertNull(undecryptable.json);

        // Gdt gets HTML where JSON is expected and reports 11020004.
        server.route(AdServers.GDT, (request, exchange) -> StubServer.send(exchange, 200, "<html>".getBytes(), false));
        assertEquals(11020004, request(new GdtAdRequest(page(2, "8000", 1), "r")).code);

        server.route(AdServers.INMOBI, (request, exchange) -> StubServer.send(exchange, 503, new byte[0], false));
        // A 503 with an empty body gives 11041503 from InMobiRequest.
        assertEquals(11041503, request(new InMobiRequest(page(3, "1500", 1), "r")).code);

        // The route throws instead of answering, and the own-server request then fails with
        // 11040000.
        server.route(AdServers.OWN, (request, exchange) -> {
            throw new IllegalStateException("connection dropped");
        });
        assertEquals(11040000, request(new com.ak.torch.ad.request.AdRequest(page(1, "1001", 1), "r")).code);
    }
}
