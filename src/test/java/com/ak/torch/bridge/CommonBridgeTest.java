/*
 * Runs the core's start call (103001) against the stub server and checks what it leaves behind:
 * the application context, the app key, a CrashHandler as default uncaught-exception handler, a
 * profile request sent at once, and scheduled tasks that send the package, fill the cloud switch
 * cache and post a device report. It then asks 102006 for the page cursor of space 1001 and steps
 * it through the kept platform list.
 */
package com.ak.torch.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ak.stub.StubServer;
import com.ak.task.ScheduledTasks;
import com.ak.torch.common.base.Config;
import com.ak.torch.core.cache3.PageCursor;
import com.ak.torch.core.task.CrashHandler;
import com.ak.torch.core.task.config.CloudSwitchCache;
import com.ak.util.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonBridgeTest {

    @Test
    public void startSetsContextAndAppKeyAndRunsTheBackgroundTasks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.get();
        // Resetting the server and clearing scheduled tasks keeps requests and tasks from an
        // earlier test out of the counts below.
        server.reset();
        ScheduledTasks.clear();
        server.serveAppInfo(new JSONObject().put("tags", "news"));
        // The platform list for space 1001 is ordered: platform 2 with space 8000 first, then
        // platform 1 with space 1001; the cursor checks below follow this order.
        server.serveCloudConfig(new JSONObject().put("space_1001",
                new JSONArray().put(new JSONObject().put("platform", 2).put("spaceid", "8000"))
                        .put(new JSONObject().put("platform", 1).put("spaceid", "1001"))), "", "", 0);

        // Start answers null; its effects are checked on shared state afterwards.
        assertNull(CommonBridge.dispatch(103001, app, "appkey-1"));

        assertEquals(app, AppContext.getContext());
        assertEquals("appkey-1", Config.APPKEY);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // the profile is asked for at once; the other tasks wait for the scheduler
        JSONObject profile = new JSONObject(server.await("/external/app/info", 1, 10000).get(0).bodyText());
        assertEquals("appkey-1", profile.getJSONObject("data").getString("agappkey"));
        // Until the pending tasks run, only the profile request has gone out; running them sends
        // the package request and loads the cloud config.
        ScheduledTasks.runPending();
        assertEquals(app.getPackageName(), new JSONObject(server.await("/", 1, 10000).get(0).bodyText()).getString("apppkg"));
        // Polls up to ten seconds, because the switch cache is filled in the background and the
        // 102006 lookups below read the platform list from it.
        long end = System.currentTimeMillis() + 10000;
        while (CloudSwitchCache.getString("space_1001", "").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(server.await("/report", 1, 10000).get(0).bodyText().contains("\"type\":\"device\""));

        // 102006 answers the ad space's page cursor from the kept platform list
        PageCursor page = (PageCursor) CommonBridge.dispatch(102006, "1001", 3);
        // The cursor starts on the first list entry: platform 2, space 8000.
        assertEquals(2, page.getPlatform());
        assertEquals("8000", page.getAdSpaceId());
        // An ad cache is attached before paging; after the step, both the cursor and that cache
        // report the second entry (platform 1, space 1001).
        page.setAdCache(new com.ak.ad.request.AdRequest(new JSONObject()));
        assertTrue(page.loadNextPage());
        assertEquals(1, page.getPlatform());
        assertEquals("1001", page.getAdCache().getAdSpaceId());
        // A space with no list in the switch cache gives null rather than a cursor.
        assertNull(CommonBridge.dispatch(102006, "9999", 3));
    }
}
