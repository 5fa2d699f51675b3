package com.ak.torch;

import com.ak.stub.StubServer;
import com.ak.torch.bridge.AdBridge;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.common.bridge.BridgeObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sample ads of the three platforms as 102007 takes them (with "torchext"), their tracking urls on
 * the stand-in (/tk/ID/NAME, with the macros reports fill), and the shell's side.
 */
public final class SampleAds {
    public static final String HOST = "http://show.adserver.example";
    /**
     * Seeded with the current time so createtime values differ from ads cached by earlier runs;
     * incremented under the class lock.
     */
    private static long created = System.currentTimeMillis();

    /** Each ad gets its own createtime, so its own cache key. */
    public static synchronized JSONObject torchExt() throws JSONException {
        return new JSONObject().put("appkey", "appkey-1").put("torchspaceid", "torch-space").put("adspaceid", "1001")
                .put("reqid", "req-1").put("createtime", ++created).put("adtype", 3);
    }

    public static String tk(String id, String name) {
        // The __NAME__ macros stay in the url for reports to fill; tests read the filled query
        // values, such as e and t.
        return HOST + "/tk/" + id + "/" + name + "?e=__EVENT__&xy=__DOWN_X__,__DOWN_Y__,__UP_X__,__UP_Y__&w=__WIDTH__"
                + "&t=__VIEW_TIME__&err=__ERROR_CODE__&clk=__CLICK_ID__";
    }

    /** An own-platform ad (AdRecord schema) whose click opens url. */
    public static JSONObject own(String id, String url) throws JSONException {
        JSONObject ad = new JSONObject().put("adid", id).put("title", "Own " + id).put("h", 240).put("url", url)
                .put("torchext", torchExt());
        // One tracking url per name, each at /tk/id/name, so a test can tell which one fired.
        for (String name : new String[] {"tk_imp", "tk_clk", "tk_dl_begin", "tk_open", "tk_dp_suc", "tk_dp_fail",
                "tk_v_start", "tk_v_pause", "tk_v_skip"}) {
            ad.put(name, new JSONArray().put(tk(id, name)));
        }
        return ad;
    }

    public static JSONObject gdt(String id, int interactType, String clickLink) throws JSONException {
        return new JSONObject().put("title", "Gdt " + id).put("interact_type", String.valueOf(interactType))
                .put("impression_link", tk(id, "imp")).put("click_link", clickLink)
                .put("conversion_link", HOST + "/tk/" + id + "/conv?act=__ACTION_ID__&clk=__CLICK_ID__")
                .put("torchext", torchExt());
    }

    public static JSONObject inMobi(String id, String landingPage) throws JSONException {
        return new JSONObject().put("landingPage", landingPage).put("torchext", torchExt())
                .put("pubContent", new JSONObject().put("title", "InMobi " + id)
                        .put("screenshots", new JSONObject().put("url", HOST + "/img/" + id).put("width", 320).put("height", 250)))
                .put("eventTracking", new JSONObject()
                        .put("18", new JSONObject().put("urls", new JSONArray().put(HOST + "/tk/" + id + "/imp")))
                        .put("8", new JSONObject().put("urls", new JSONArray().put(HOST + "/tk/" + id + "/clk"))));
    }

    /** The shell's way to an ad object: 102007 builds the platform's ad, 102003 wraps it. */
    public static BridgeObject nativeAd(int type, JSONObject json) {
        // The inner dispatch builds the ad from type and JSON, and the outer one wraps that ad
        // with 1.
        return (BridgeObject) AdBridge.dispatch(102003, AdBridge.dispatch(102007, type, json), 1);
    }

    /** Parameter name of the first request that reached path, waiting up to 10 s. */
    public static String param(StubServer server, String path, String name) throws InterruptedException {
        // Answers null when nothing arrived within 10 s, which leaves the assert to fail.
        List<StubServer.Received> got = server.await(path, 1, 10000);
        return got.isEmpty() ? null : StubServer.query(got.get(0), name);
    }

    /** The reports (JSON posted to /report) that match, once count arrived or 10 s passed. */
    public static List<JSONObject> reports(StubServer server, int count, Predicate<JSONObject> match) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Polls every 20 ms and rebuilds the list on each pass; on timeout it may hold fewer than
        // count, and more once count is reached.
        for (long end = System.currentTimeMillis() + 10000; found.size() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            found.clear();
            for (StubServer.Received r : server.received("/report")) {
                // Every /report body must be a JSON object, or this throws.
                JSONObject json = new JSONObject(r.bodyText());
                if (match.test(json)) {
                    found.add(json);
                }
            }
        }
        return found;
    }

    /** The ad's event reports of that event. */
    public static List<JSONObject> events(StubServer server, String adId, int event, int count) throws Exception {
        return reports(server, count, json -> json.optString("type").equals("event")
                && json.optString("adid").equals(adId) && json.optInt("event") == event);
    }

    /** The shell's callback: the landing pages a click asked it to open ("key url"). */
    public static final class Shell implements ActionCallBack {
        public final BlockingQueue<String> landings = new LinkedBlockingQueue<>();
        public final CountDownLatch appOpened = new CountDownLatch(1);

        @Override
        public void onLandingPage(String key, String url) {
            // Stored as key and url with one space between them, the form the tests compare
            // against.
            landings.add(key + " " + url);
        }

        @Override
        public void onAppOpened() {
            appOpened.countDown();
        }

        public String landing() throws InterruptedException {
            // Answers null when no landing page arrives within 10 s.
            return landings.poll(10, TimeUnit.SECONDS);
        }
    }
}
