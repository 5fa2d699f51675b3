/*
 * Robolectric tests of Downloader against StubServer, each writing into a fresh temporary res
 * directory. They check four things. A file is saved under the MD5 of its URL with the URL's
 * extension and no leftover .tmp file. A second call is served from cache with a single request
 * reaching the server. A call made while the same URL is still downloading shares that download.
 * Bad schemes and missing files report errors and leave the directory empty.
 */
package com.ak.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ak.stub.StubServer;
import com.ak.util.digest.Md5Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    /**
     * Records the file or the error and opens the latch, so a test can wait for either outcome.
     */
    static final class Result implements DownloadListener {
        final CountDownLatch done = new CountDownLatch(1);
        File file;
        String error;

        @Override
        public void onCompleted(String key, File file) {
            this.file = file;
            done.countDown();
        }

        @Override
        public void onFailed(String key, String error) {
            this.error = error;
            done.countDown();
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private String dir;

    @Before
    public void setUp() throws Exception {
        server = StubServer.get();
        server.reset();
        dir = folder.getRoot().getPath() + "/res/";
    }

    private Result download(String url) throws InterruptedException {
        Result result = new Result();
        Downloader.getInstance().download(url, dir, null, null, result);
        // Fails the test if neither callback arrives within 20 seconds.
        assertTrue(result.done.await(20, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void downloadsIntoUrlMd5NameThenServesFromCache() throws Exception {
        byte[] image = {1, 2, 3, 4, 5};
        server.putFile("pic.png", image);
        String url = "http://files.stub.example/files/pic.png";

        Result first = download(url);

        assertEquals(new File(dir, Md5Utils.md5Hex(url) + ".png"), first.file);
        assertArrayEquals(image, Files.readAllBytes(first.file.toPath()));
        assertFalse(new File(first.file.getPath() + ".tmp").exists());

        Result second = download(url);
        assertEquals(first.file, second.file);
        // One recorded request shows the second call never went to the server.
        assertEquals(1, server.received("/files/pic.png").size());
    }

    @Test
    public void aRepeatCallJoinsTheRunningDownload() throws Exception {
        // The 300 ms delay keeps the first download running while the second call is made.
        server.route("/files/slow.png", (request, exchange) -> {
            Thread.sleep(300);
            StubServer.send(exchange, 200, new byte[] {7}, false);
        });
        String url = "http://files.stub.example/files/slow.png";
        Result first = new Result();
        Downloader.getInstance().download(url, dir, null, null, first);
        // This blocks until the second listener fires, then the first listener is awaited; both
        // must report the same file.
        Result second = download(url);

        assertTrue(first.done.await(20, TimeUnit.SECONDS));
        assertEquals(first.file, second.file);
        assertEquals(1, server.received("/files/slow.png").size());
    }

    @Test
    public void failuresLeaveNoFile() throws Exception {
        assertEquals("url invalid", download("ftp://files.stub.example/x.png").error);

        Result missing = download("http://files.stub.example/files/none.png");
        assertTrue(missing.error.contains("FileNotFoundException"));
        // Neither failure leaves any file, temporary or final, in the directory.
        assertEquals(0, new File(dir).list().length);
    }
}
