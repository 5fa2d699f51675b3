/*
 * Builds own-platform video ads as JSON, registers their media with ShadowMediaPlayer, and opens
 * them as the shell does: ad, then native or splash ad object, then the player proxy. Tests then
 * drive the proxy with numeric codes and move time forward with idle, which advances the main
 * looper. The tests check tracking hits under /tk/, reports under /report, the calls that reach
 * shell binders, how the cover is loaded, and a splash player ignoring control calls. open records
 * the ad id in openedAd, and reports uses that id, so reports from players left by other tests are
 * ignored.
 */
package com.ak.torch.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;

import com.ak.stub.StubServer;
import com.ak.torch.bridge.AdBridge;
import com.ak.torch.bridge.PlayerBridge;
import com.ak.torch.common.base.Config;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.model.TorchAd;
import com.ak.torch.videoplayer.control.AbstractPlayerView;
import com.ak.util.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * The ad's tracking urls point under this base, so hits reads them on /tk/ paths;
     * __VIEW_TIME__ comes back as t=<position ms>.
     */
    private static final String TK = "http://show.adserver.example/tk/";

    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        Config.APPKEY = "appkey-1";
        server = StubServer.get();
        server.reset();
        // A new activity per test hosts the player view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * An own-platform video ad (AdRecord schema) of the given torchext adtype; its video as the player sees it
     * lasts durationMs, or with -1 is of unknown length (a stream) and ends after 5 s.
     */
    private static JSONObject videoAd(String adid, int adType, String cover, int durationMs) throws Exception {
        // Every adid has its own video url, so every ad has its own registered MediaInfo.
        String video = "http://files.stub.example/v/" + adid + ".mp4";
        // Duration is durationMs and preparation delay is 0.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        // With -1, the event keyed at durationMs is moved to 5000 ms. Playback then ends after 5 s
        // while the reported duration stays -1.
        if (durationMs < 0) {
            java.util.Map events = info.events;
            events.put(5000, events.remove(durationMs));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), info);
        // The video point at second 2 with id 7 is later reported as event 80 with component 7.
        return new JSONObject().put("adid", adid).put("title", "Video " + adid).put("video", video)
                .put("contentimg", cover).put("url", "http://show.adserver.example/land")
                .put("tk_v_start", new JSONArray().put(TK + "start"))
                .put("tk_v_pause", new JSONArray().put(TK + "pause?t=__VIEW_TIME__"))
                .put("tk_v_skip", new JSONArray().put(TK + "skip?t=__VIEW_TIME__"))
                .put("video_points", new JSONArray().put(new JSONObject().put("second", 2).put("id", 7)))
                .put("torchext", new JSONObject().put("adtype", adType).put("adspaceid", "1001")
                        .put("createtime", System.currentTimeMillis()));
    }

    /** As the shell does: ad from JSON (102007), ad object (102003 native / 102005 splash), then the player (103004). */
    private BridgeObject open(JSONObject json, int adCode) {
        // Set before playback starts, so reports filters on this ad from its first report.
        openedAd = json.optString("adid");
        TorchAd ad = (TorchAd) AdBridge.dispatch(102007, 1, json);
        BridgeObject nativeAd = (BridgeObject) AdBridge.dispatch(adCode, ad, 0);
        // The native ad's 73221 result, the activity and true are handed to 103004, which returns
        // the player proxy.
        BridgeObject proxy = (BridgeObject) PlayerBridge.dispatch(103004, activity, nativeAd.invoke(73221), true);
        activity.setContentView((AbstractPlayerView) proxy.invoke(77001));
        // Advancing 100 ms lets the player's posted main-thread work run before the test acts.
        idle(100);
        return proxy;
    }

    private static void idle(long ms) {
        // Advancing the paused main looper's clock moves the shadow player's position and runs
        // scheduled callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The ad last opened; reports of ads left playing by other tests are not counted. */
    private String openedAd;

    /** The opened ad's reports of a type and event that reached the stand-in once count of them arrived (bounded). */
    private List<JSONObject> reports(String type, int event, int count) throws Exception {
        // Unlike a check that returns early, this always sleeps once before testing the count. It
        // stops when count is reached or after 10 s and returns what it found.
        List<JSONObject> found = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        do {
            found.clear();
            for (StubServer.Received r : server.received("/report")) {
                JSONObject json = new JSONObject(r.bodyText());
                if (json.optString("type").equals(type) && json.optInt("event") == event && json.optString("adid").equals(openedAd)) {
                    found.add(json);
                }
            }
            Thread.sleep(20);
        } while (found.size() < count && System.currentTimeMillis() < end);
        return found;
    }

    /**
     * Returns the query strings of requests on path, waiting up to 10 s for count of them.
     */
    private List<String> hits(String path, int count) throws Exception {
        List<String> queries = new ArrayList<>();
        for (StubServer.Received r : server.await(path, count, 10000)) {
            queries.add(r.query);
        }
        return queries;
    }

    @Test
    public void shellPlaysPausesMutesClicksAndReleasesTheVideo() throws Exception {
        // Ad type 3 as a native ad (102003) with a 10 s video.
        BridgeObject proxy = open(videoAd("v1", 3, "", 10000), 102003);
        AbstractPlayerView player = (AbstractPlayerView) proxy.invoke(77001);
        MediaPlayer mp = player.getPlayerCore().getMediaPlayer();
        assertTrue(player.isShown());
        List<Object[]> shell = new ArrayList<>();
        // Both binders add to one list, so shell keeps the order of the calls.
        proxy.invoke(77014, (BridgeObject) (method, params) -> shell.add(new Object[]{method, params}));
        proxy.invoke(77015, (BridgeObject) (method, params) -> shell.add(new Object[]{method, params}));

        // After 77003 and 2.5 s of looper time, 77017 reports playing and 77002 matches the
        // MediaPlayer's position.
        proxy.invoke(77003);
        idle(2500);
        assertEquals(true, proxy.invoke(77017));
        int at = mp.getCurrentPosition();
        assertTrue(at >= 2500 && at < 3000);
        assertEquals(at, proxy.invoke(77002));
        assertEquals(1, hits("/tk/start", 1).size());
        assertEquals(3, reports("track", 83, 3).size()); // playing: at the start and at seconds 1 and 2

        // 77006 pauses, and the pause hit carries the position in ms, for example t=2500.
        proxy.invoke(77006);
        assertEquals(false, proxy.invoke(77017));
        assertEquals("t=" + at, hits("/tk/pause", 1).get(0));
        // 77004 with true mutes: left volume 0.
        proxy.invoke(77004, true);
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0f);

        // A click on the root layout gives 77051 with the unit id and the activity; the close
        // button gives 77052 with the unit id.
        player.getMediaLoader().getRootLayout().performClick();
        player.getMediaLoader().getCloseButton().performClick();
        String unitId = player.getAdInfo().getUnitId();
        assertEquals(77051, shell.get(0)[0]);
        assertEquals(unitId, ((Object[]) shell.get(0)[1])[0]);
        assertSame(activity, ((Object[]) shell.get(0)[1])[1]);
        assertEquals(77052, shell.get(1)[0]);
        assertEquals(unitId, ((Object[]) shell.get(1)[1])[0]);

        // 77010 releases the player: the view is detached, the MediaPlayer reaches END and 77001
        // returns null.
        proxy.invoke(77010);
        idle(10);
        assertNull(player.getParent());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertNull(proxy.invoke(77001));
    }

    @Test
    public void eachSecondAndVideoPointIsToldOnceAndNearEndOnlyWithAKnownDuration() throws Exception {
        List<int[]> events = new ArrayList<>();
        // The binder records the method and its first argument as an int.
        BridgeObject binder = (method, params) -> events.add(new int[]{method, (Integer) params[0]});
        BridgeObject proxy = open(videoAd("v2", 3, "", 10000), 102003);
        proxy.invoke(77011, binder);
        proxy.invoke(77003);
        // 2.5 s, a pause, a resume and then 8 s more take playback past the 10 s end.
        idle(2500);
        int at = ((AbstractPlayerView) proxy.invoke(77001)).getPosition();
        proxy.invoke(77006);
        proxy.invoke(77003);
        idle(8000);

        // Progress is told for every second from 0 to 10 exactly once, even across the pause and
        // resume.
        assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10]", told(events, VideoConstants.EVENT_PROGRESS));
        assertTrue(told(events, VideoConstants.EVENT_NEAR_END).matches("\\[[23]\\]")); // once, 3 s or less left
        // the video point (second 2) is passed before the pause: reported once (80), the pause in milliseconds
        List<String> pauses = hits("/tk/pause", 2); // the pause, then the near end
        List<JSONObject> points = reports("event", 80, 1);
        assertEquals(1, points.size());
        assertEquals(7, points.get(0).getInt("component"));
        assertTrue(pauses.contains("t=" + at));

        // a stream of unknown length: no near end, not even at its completion
        events.clear();
        // The stream plays for 6 s of looper time but completes at 5 s, so progress stops at 5.
        proxy = open(videoAd("v3", 3, "", -1), 102003);
        proxy.invoke(77011, binder);
        proxy.invoke(77003);
        idle(6000);
        assertEquals("[0, 1, 2, 3, 4, 5]", told(events, VideoConstants.EVENT_PROGRESS));
        assertEquals("[]", told(events, VideoConstants.EVENT_NEAR_END));
    }

    /**
     * Collects the argument of each call for method in arrival order and returns it as a list
     * string, for example "[0, 1, 2]".
     */
    private static String told(List<int[]> events, int method) {
        List<Integer> values = new ArrayList<>();
        for (int[] e : events) {
            if (e[0] == method) {
                values.add(e[1]);
            }
        }
        return values.toString();
    }

    @Test
    public void coverComesFromALocalFileACoverUrlOrACapturedFrame() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // One 64x36 png is used for the local file cover and for the served cover.
        ImageIO.write(new java.awt.image.BufferedImage(64, 36, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        Files.write(local.toPath(), png.toByteArray());
        server.putFile("cover.png", png.toByteArray());
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        // A 32-pixel-wide frame is registered at time 0 for c3's video, which has no cover url.
        ShadowMediaMetadataRetriever.addFrame("http://files.stub.example/v/c3.mp4", new HashMap<>(), 0, frame);

        assertTrue(cover(open(videoAd("c1", 3, "file://" + local.getPath(), 10000), 102003)) instanceof BitmapDrawable);
        // The http cover is fetched from the server exactly once.
        assertTrue(cover(open(videoAd("c2", 3, "http://files.stub.example/files/cover.png", 10000), 102003)) instanceof BitmapDrawable);
        assertEquals(1, server.received("/files/cover.png").size());
        // With an empty cover, the captured frame's 32-pixel width shows through.
        assertEquals(32, ((BitmapDrawable) cover(open(videoAd("c3", 3, "", 10000), 102003))).getBitmap().getWidth());
    }

    /** The cover view's picture once one is loaded (bounded wait; loading runs off the main thread). */
    private static Drawable cover(BridgeObject proxy) throws InterruptedException {
        AbstractPlayerView player = (AbstractPlayerView) proxy.invoke(77001);
        long end = System.currentTimeMillis() + 10000;
        // Every pass sleeps 20 ms of real time and advances the looper 10 ms so that results
        // posted from the loading thread land. After 10 s it returns the background anyway, so the
        // type assertions fail.
        while (!(player.getMediaLoader().getCoverView().getBackground() instanceof BitmapDrawable)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(10);
        }
        return player.getMediaLoader().getCoverView().getBackground();
    }

    @Test
    public void splashPlayerIgnoresUnsupportedCallsAndReportsTheSkip() throws Exception {
        // Ad type 7 as a splash ad (102005); 77003 is not called before the position is read.
        BridgeObject proxy = open(videoAd("s1", 7, "", 10000), 102005);
        AbstractPlayerView player = (AbstractPlayerView) proxy.invoke(77001);
        MediaPlayer mp = player.getPlayerCore().getMediaPlayer();
        List<Object> closed = new ArrayList<>();
        proxy.invoke(77015, (BridgeObject) (method, params) -> closed.add(method));
        idle(1400);
        int at = mp.getCurrentPosition();
        float volume = shadowOf(mp).getLeftVolume();
        Drawable red = new ColorDrawable(0xffff0000);

        // None of these calls change the player: it is still playing, its position is the same
        // (the looper is not advanced in between), the volume is the same, it is not looping and
        // the cover is not replaced.
        proxy.invoke(77006);
        proxy.invoke(77004, true);
        proxy.invoke(77005, true);
        proxy.invoke(77007);
        proxy.invoke(77003);
        proxy.invoke(77013, VideoConstants.PART_COVER, red);
        assertEquals(true, proxy.invoke(77017));
        assertEquals(at, proxy.invoke(77002));
        assertEquals(volume, shadowOf(mp).getLeftVolume(), 0f);
        assertFalse(mp.isLooping());
        assertNotSame(red, player.getMediaLoader().getCoverView().getBackground());

        // its close button skips: reported (85) at the position in milliseconds, then the shell is told
        player.getMediaLoader().getCloseButton().performClick();
        assertEquals("t=" + at, hits("/tk/skip", 1).get(0));
        assertEquals("[77052]", closed.toString());
    }
}
