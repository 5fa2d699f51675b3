/*
 * Exercises four background jobs against StubServer: device info collection, core update, profile
 * fetch and crash reporting. Each test checks what reached the server and what was saved. setUp
 * clears ScheduledTasks, and each start or schedule is followed by runPending, so the scheduled
 * work runs inside the test. reports and waitFor poll for up to ten seconds, because uploads and
 * saves may finish after the call returns. To run a daily task a second time, a test first deletes
 * that task's file in CachePaths.getSingleDir.
 */
package com.ak.torch.core.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ak.file.FileUtils;
import com.ak.stub.StubServer;
import com.ak.task.ScheduledTasks;
import com.ak.threadpool.DefaultExecutorManager;
import com.ak.threadpool.kernel.PriorityRunnable;
import com.ak.torch.common.base.Config;
import com.ak.torch.config.CachePaths;
import com.ak.torch.core.task.config.CloudSwitchCache;
import com.ak.torch.core.task.config.CoreUpdateTask;
import com.ak.torch.profile.ProfileTask;
import com.ak.util.AppContext;
import com.ak.util.digest.Md5Utils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTasksTest {

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        Config.APPKEY = "key1";
        server = StubServer.get();
        server.reset();
        ScheduledTasks.clear();
    }

    /**
     * Polls until count reports of the given type are found or ten seconds pass. It returns
     * whatever it found even when that is fewer, so the caller's get or size check fails instead.
     */
    private List<JSONObject> reports(String type, int count) throws Exception {
        List<JSONObject> found = new java.util.ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (found.size() < count && System.currentTimeMillis() < end) {
            // Cleared each pass, so a report seen in an earlier pass is not counted twice.
            found.clear();
            for (StubServer.Received r : server.await("/report", 1, 10000)) {
                JSONObject json = new JSONObject(r.bodyText());
                if (json.optString("type").equals(type)) {
                    found.add(json);
                }
            }
            Thread.sleep(20);
        }
        return found;
    }

    /**
     * A ten-second poll for any condition; the final assert evaluates it once more, so a condition
     * that turns true at the deadline still passes.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @Test
    public void deviceInfoIsReportedInFullOnceADayThenDynamically() throws Exception {
        DeviceInfoCollector.start();
        // runPending runs what start scheduled, so the device report is sent during the test.
        ScheduledTasks.runPending();
        JSONObject device = reports("device", 1).get(0);
        assertEquals("key1", device.getString("appkey"));
        assertEquals(app.getPackageName(), device.getString("apppkg"));
        assertTrue(device.has("sw") && device.has("androidid"));

        // within the day and past the hourly stamp the next run sends the dynamic info
        new File(CachePaths.getSingleDir(), "device_collector").delete();
        // With the collector's file deleted, the second start is treated as a later run within the
        // same day.
        DeviceInfoCollector.start();
        ScheduledTasks.runPending();
        assertTrue(reports("dynamic", 1).get(0).has("lat"));
        // reports returns every matching body received, so a size of 1 shows no second full device
        // report was sent.
        assertEquals(1, reports("device", 1).size());
    }

    @Test
    public void coreUpdateSavesTheSwitchesAndKeepsOnlyAJarWhoseMd5Matches() throws Exception {
        File core = new File(CachePaths.getCoreDir(), "newcore.jar");
        // The first answer names newcore.jar with an md5 other than Md5Utils.md5Hex of its bytes;
        // the second round gives the correct one.
        server.putFile("newcore.jar", "new core classes".getBytes("UTF-8"));
        server.serveCloudConfig(new JSONObject().put("DEFAULTCORE", true).put("pre_dl_list", "http://a/x.apk"),
                "https://files.stub.example/files/newcore.jar", "0123456789abcdef0123456789abcdef", 7);
        CoreUpdateTask.schedule();
        ScheduledTasks.runPending();

        // The first request to "/" is the cloud config query, and it carries the app package.
        JSONObject sent = new JSONObject(server.await("/", 1, 10000).get(0).bodyText());
        assertEquals(app.getPackageName(), sent.getString("apppkg"));
        // Blocks until the jar has been requested.
        server.await("/files/newcore.jar", 1, 10000);
        // pre_dl_list is saved through CloudSwitchCache, and DEFAULTCORE is saved as
        // default_core_switch in the torch_sdk_config preferences.
        assertEquals("http://a/x.apk", CloudSwitchCache.getString("pre_dl_list", ""));
        assertTrue(app.getSharedPreferences("torch_sdk_config", 0).getBoolean("default_core_switch", false));

        // the next day's check gives a jar with the right md5; the wrong one was dropped
        new File(CachePaths.getSingleDir(), "core_update").delete();
        server.putFile("newcore8.jar", "new core classes".getBytes("UTF-8"));
        server.serveCloudConfig(new JSONObject(), "https://files.stub.example/files/newcore8.jar",
                Md5Utils.md5Hex("new core classes"), 8);
        CoreUpdateTask.schedule();
        ScheduledTasks.runPending();
        // The jar ends up as newcore.jar in the core dir even though it was served as
        // newcore8.jar; waitFor covers a download that finishes after runPending.
        waitFor(core::exists);
        assertEquals("new core classes", FileUtils.readText(core));
        String[] files = new File(CachePaths.getCoreDir()).list((dir, name) -> name.endsWith(".jar"));
        // Only newcore.jar remains among the jars, so the mismatched first download was not kept.
        assertEquals(java.util.Arrays.asList("newcore.jar"), java.util.Arrays.asList(files));

        // an answer with switches and no update section still saves the switches
        new File(CachePaths.getSingleDir(), "core_update").delete();
        // A null url and md5 with 0 means no update section; even so, DEFAULTCORE false and the
        // empty pre_dl_list must replace the saved switches.
        server.serveCloudConfig(new JSONObject().put("DEFAULTCORE", false).put("pre_dl_list", ""), null, null, 0);
        CoreUpdateTask.schedule();
        ScheduledTasks.runPending();
        // The default "none" tells an empty saved value apart from a missing key.
        waitFor(() -> CloudSwitchCache.getString("pre_dl_list", "none").isEmpty());
        assertFalse(app.getSharedPreferences("torch_sdk_config", 0).getBoolean("default_core_switch", true));
    }

    @Test
    public void profileTaskSendsTheAppKeyAndStoresTheProfile() throws Exception {
        // /external/app/info answers with a profile tagged "game", which must end up in
        // profile_config.
        server.serveAppInfo(new JSONObject().put("tags", new org.json.JSONArray().put("game")));
        ProfileTask.schedule();

        JSONObject sent = new JSONObject(server.await("/external/app/info", 1, 10000).get(0).bodyText());
        assertEquals("key1", sent.getJSONObject("data").getString("agappkey"));
        waitFor(() -> app.getSharedPreferences("torch_sdk_config", 0).getString("profile_config", "").contains("game"));
    }

    @Test
    public void crashesInSdkCodeAndPoolExceptionsAreReported() throws Exception {
        final Throwable[] passedOn = new Throwable[1];
        // A default handler is set before install so the test can check that CrashHandler still
        // passes the throwable on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        CrashHandler.install();

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash in com.ak code");
        });
        crashing.start();
        // The handler runs before the thread ends, so after join passedOn is already set.
        crashing.join();
        assertNotNull(passedOn[0]);
        assertEquals(700000, reports("error", 1).get(0).getInt("code"));

        // An exception thrown inside a background pool task is reported as a second error, with
        // code 700001.
        DefaultExecutorManager.getInstance().forBackground(new PriorityRunnable("pool_task", Thread.NORM_PRIORITY) {
            @Override
            public void run() {
                super.run();
                throw new IllegalArgumentException("pool");
            }
        });
        assertEquals(700001, reports("error", 2).get(1).getInt("code"));
        // Restores the default handler so later tests do not write into this array.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
