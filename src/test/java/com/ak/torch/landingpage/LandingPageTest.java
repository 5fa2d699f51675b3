/*
 * Drives the landing page through its bridge codes under Robolectric and checks what it does: the
 * WebView it loads, the reports it posts to the stub server's /report path, the downloads it
 * fetches and the activities it starts for dial and app links. Each test gets a new ad from setUp,
 * cached in memory and reached only through key. The helpers filter reports by that ad's id, so
 * reports from other tests' ads are ignored. Reports arrive asynchronously, so events polls for
 * them. open must run before page.invoke, because open is what sets the page field.
 */
package com.ak.torch.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ak.stub.StubServer;
import com.ak.torch.bridge.AdBridge;
import com.ak.torch.bridge.LandingBridge;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.cache2.ResponseCache;
import com.ak.torch.model.TorchAd;
import com.ak.util.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

    /**
     * Download links are built under this base, so the fetches they cause show up on the stub
     * server under /files/ paths.
     */
    private static final String FILES = "http://files.stub.example/files/";

    private StubServer server;
    private Application app;
    private String adId;
    private String key;
    /**
     * The bridge that open returned, kept so tests can send it later codes such as 3 (back); it is
     * null until open runs.
     */
    private BridgeObject page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        server = StubServer.get();
        // Reset runs before every test; reports are also filtered by adId, so an earlier ad's
        // reports do not count.
        server.reset();
        // an own ad without tracking urls: its 9x events go to the report endpoint
        adId = "lp-" + System.nanoTime();
        TorchAd ad = (TorchAd) AdBridge.dispatch(102007, 1, new JSONObject().put("adid", adId));
        // The ad is cached before any test body runs; the page and the LandingBridge calls are
        // then given key, the ad data's id, not the ad object.
        ResponseCache.putMemory(ad);
        key = ad.getAdData().getId();
    }

    /** The track reports of this test's ad for event that reached the stand-in, waiting for count. */
    private List<JSONObject> events(int event, int count) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // The list is rebuilt from every received report on each pass, up to a 10 s deadline.
        // After the deadline it returns whatever it has, so a short list fails the size assertion
        // instead of hanging the test; for example, events(91, 2) with one report in returns a
        // list of one.
        long end = System.currentTimeMillis() + 10000;
        do {
            found.clear();
            for (StubServer.Received r : server.received("/report")) {
                JSONObject json = new JSONObject(r.bodyText());
                if (json.optInt("event") == event && adId.equals(json.optString("adid"))) {
                    found.add(json);
                }
            }
            // It stops as soon as count is reached, so a duplicate that arrives later is not seen
            // by a size-1 assertion.
            if (found.size() >= count) {
                break;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return found;
    }

    /** The shell's route: 103003 hands back a bridge whose code 1 puts the page into its Activity. */
    private LandingPageView open(Activity activity, String url) {
        BridgeObject page = (BridgeObject) LandingBridge.dispatch(103003);
        // Code 1 places the page in the activity for this ad's key, and code 2 loads url into that
        // page.
        LandingPageView view = (LandingPageView) page.invoke(1, activity, key);
        page.invoke(2, url);
        this.page = page;
        return view;
    }

    /**
     * Only the last broadcast is checked, so earlier broadcasts don't matter; if nothing was
     * broadcast, get(-1) throws.
     */
    private void assertClosed(Activity activity) {
        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent closed = sent.get(sent.size() - 1);
        assertEquals("torch.intent.action.INNER_CLOSED", closed.getAction());
        assertEquals(key, closed.getStringExtra("key_adbean"));
        assertEquals(app.getPackageName(), closed.getStringExtra("key_package_name"));
    }

    @Test
    public void landingPageLoadsReportsOnceWalksBackAndClosesFromTheToolbar() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LandingPageView view = open(activity, "http://files.stub.example/landing");
        ShadowWebView web = shadowOf(view.webView);

        // The page view is the first child of the activity's content frame.
        assertSame(view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("http://files.stub.example/landing", web.getLastLoadedUrl());
        // Opening the page posts event 92 exactly once.
        assertEquals(1, events(92, 1).size());
        // At 40% progress the bar shows; at 100% it is hidden.
        web.getWebChromeClient().onProgressChanged(view.webView, 40);
        assertEquals(View.VISIBLE, view.progressBar.getVisibility());
        web.getWebChromeClient().onProgressChanged(view.webView, 100);
        assertEquals(View.GONE, view.progressBar.getVisibility());
        // Two finish callbacks, the second with a fragment, still give a single event 93.
        web.getWebViewClient().onPageFinished(view.webView, "http://files.stub.example/landing");
        web.getWebViewClient().onPageFinished(view.webView, "http://files.stub.example/landing#b");
        assertEquals(1, events(93, 1).size());

        // a download the page starts is an apk download for the ad
        web.getDownloadListener().onDownloadStart(FILES + "get?id=7", "ua", "", "application/vnd.android.package-archive", 10);
        assertEquals(1, server.await("/files/get", 1, 10000).size());

        // back walks the page history first
        web.pushEntryToHistory("http://files.stub.example/landing");
        web.pushEntryToHistory("http://files.stub.example/landing/2");
        // With two history entries, code 3 steps back once and the activity stays open.
        page.invoke(3);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The toolbar is the third child of the page's first child, and its last child is the
        // button clicked to close.
        ViewGroup toolBar = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(2);
        toolBar.getChildAt(toolBar.getChildCount() - 1).performClick();
        assertClosed(activity);
        // Closing destroys the WebView, posts event 94 once and does not post event 93 again.
        assertTrue(web.wasDestroyCalled());
        assertEquals(1, events(94, 1).size());
        assertEquals(1, events(93, 1).size());
    }

    @Test
    public void backKeyStepsOncePerPressAndBackAtTheStartClosesThePage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LandingPageView view = open(activity, "http://files.stub.example/landing");
        ShadowWebView web = shadowOf(view.webView);
        web.pushEntryToHistory("http://files.stub.example/landing");
        web.pushEntryToHistory("http://files.stub.example/landing/2");

        // A down and up pair of back keys counts as one press: one goBack.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // After one step back the two-entry history is at its start, so code 3 closes the page.
        page.invoke(3);
        assertClosed(activity);
    }

    @Test
    public void linksDownloadDialOpenTheAppOrAreLeftToTheWebView() throws Exception {
        // Code 103005 returns true when it handles a link itself. An apk link is downloaded and
        // reported as event 91 with deeplink 0.
        assertEquals(true, LandingBridge.dispatch(103005, key, FILES + "game.apk?v=2"));
        assertEquals(1, server.await("/files/game.apk", 1, 10000).size());
        JSONObject download = events(91, 1).get(0);
        assertEquals(FILES + "game.apk?v=2", download.getString("link"));
        assertEquals(0, download.getInt("deeplink"));

        // A tel: link starts the dialer with the number as the data's scheme-specific part.
        assertEquals(true, LandingBridge.dispatch(103005, key, "tel:10086"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("10086", dial.getData().getSchemeSpecificPart());

        // The custom-scheme intent is registered with the package manager so that it resolves to
        // an activity and can be opened.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://open?id=1"));
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new android.content.pm.ActivityInfo();
        target.activityInfo.packageName = "com.example.myapp";
        target.activityInfo.name = "com.example.myapp.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, target);
        assertEquals(true, LandingBridge.dispatch(103005, key, "myapp://open?id=1"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("myapp://open?id=1", opened.getDataString());
        assertEquals(1, events(71, 1).size());
        List<JSONObject> clicks = events(91, 2);
        // The two event-91 reports may come in either order. The one whose deeplink is not 0 is
        // picked; for example, if the first is the apk download with deeplink 0, index 1 is used.
        JSONObject deepLink = clicks.get(clicks.get(0).getInt("deeplink") == 0 ? 1 : 0);
        assertEquals("myapp://open?id=1", deepLink.getString("link"));
        assertEquals(1, deepLink.getInt("deeplink"));

        // http, https and file links return false and start nothing; they are left for the
        // WebView.
        for (String url : new String[] {"http://files.stub.example/a", "https://files.stub.example/b", "file:///sdcard/c.html"}) {
            assertEquals(false, LandingBridge.dispatch(103005, key, url));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aTelLinkWithoutDialerAndAnAppLinkWithoutAppReportTheFailedDeepLink() throws Exception {
        // With activity checks on, starting an activity that nothing resolves throws, so both the
        // dial and the app link fail.
        shadowOf(app).checkActivities(true);
        assertEquals(true, LandingBridge.dispatch(103005, key, "tel:10086"));
        assertEquals(true, LandingBridge.dispatch(103005, key, "noapp://x"));

        // Each failed link posts event 72, and both are still counted as handled (true).
        List<JSONObject> failed = events(72, 2);
        assertEquals(2, failed.size());
        assertEquals(21, failed.get(0).getInt("error_code"));
        List<String> links = new ArrayList<>();
        // Both failed links are reported as event 91 clicks with deeplink 1.
        for (JSONObject click : events(91, 2)) {
            assertEquals(1, click.getInt("deeplink"));
            links.add(click.getString("link"));
        }
        assertTrue(links.contains("tel:10086") && links.contains("noapp://x"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadableCheckStartsTheDownloadOnlyForApks() throws Exception {
        String apk = "application/vnd.android.package-archive";
        // Arguments are key, link, page url and mime type. A text/html document link returns false
        // and is never fetched.
        assertEquals(false, LandingBridge.dispatch(103006, key, FILES + "doc", "http://files.stub.example/page", "text/html"));
        // An empty link returns false even when the page url and the mime type point to an apk.
        assertEquals(false, LandingBridge.dispatch(103006, key, "", FILES + "x.apk", apk));
        // the apk may show in the link, the page's url or the content type
        assertEquals(true, LandingBridge.dispatch(103006, key, FILES + "get?id=1", FILES + "page.apk", "text/html"));
        assertEquals(1, server.await("/files/get", 1, 10000).size());
        // The download and its event 91 use the link, not the page url that carried the .apk.
        assertEquals(FILES + "get?id=1", events(91, 1).get(0).getString("link"));
        assertEquals(0, server.received("/files/doc").size());
    }
}
