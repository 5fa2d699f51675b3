/*
 * Makes the first /report upload fail and checks that the ErrorReport lands in today's log cache.
 * It then runs LogReuploadTask and checks that the same body is sent again and the cache empties.
 * keptEntries parses each cache file as one JSON object and adds up its key counts. waitForEntries
 * polls that count for ten seconds, because caching and removal happen after send returns.
 */
package com.ak.torch.core.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ak.stub.StubServer;
import com.ak.task.ScheduledTasks;
import com.ak.torch.config.CachePaths;
import com.ak.torch.core.report.ErrorReport;
import com.ak.util.AppContext;
import com.ak.util.date.DateUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogReuploadTaskTest {

    /** Entries kept in today's log cache files, read straight from disk. */
    private static int keptEntries() throws Exception {
        int count = 0;
        // Today's folder is named by the yyyyMMdd date at offset 0; a missing folder makes
        // listFiles return null, which counts as zero.
        File[] files = new File(CachePaths.getBaseDir() + "logcache/" + DateUtils.formatDateOffset("yyyyMMdd", 0)).listFiles();
        for (File file : files == null ? new File[0] : files) {
            String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
            // An empty file counts as no entries instead of failing to parse.
            count += text.isEmpty() ? 0 : new JSONObject(text).length();
        }
        return count;
    }

    private static void waitForEntries(int expected) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (keptEntries() != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(expected, keptEntries());
    }

    @Test
    public void failedReportIsCachedAndResentByTheReuploadTask() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        LogCacheManager.getInstance().setConfig(new LogCacheConfig());
        StubServer server = StubServer.get();
        server.reset();
        ScheduledTasks.clear();
        // Only the next /report fails, so the resend can go through.
        server.failNext("/report", 1);

        new ErrorReport(10012000, "parse failed").setCause(new IllegalStateException("bad")).send();
        // The failed attempt is still recorded by the server, so its body is what the resend must
        // match.
        String sent = server.await("/report", 1, 10000).get(0).bodyText();
        waitForEntries(1);

        LogReuploadTask.start();
        ScheduledTasks.runPending();

        List<StubServer.Received> got = server.await("/report", 2, 10000);
        // The second /report body must equal the first exactly.
        assertEquals(sent, got.get(1).bodyText());
        JSONObject error = new JSONObject(sent);
        assertEquals(10012000, error.getInt("code"));
        assertTrue(error.getString("stack").contains("IllegalStateException"));
        // The successful resend removes the cached entry.
        waitForEntries(0);
    }
}
