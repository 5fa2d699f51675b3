/*
 * Robolectric tests of the HTTP tasks, run through TaskExecutor against StubServer on localhost.
 * They cover a gzip POST that fails once, retries and echoes its body with the custom headers, and
 * a GET that puts its body in the query and follows a redirect to https. They also cover a
 * redirect loop that ends in its last 302, HttpUrlTask answering with the final URL, and how an
 * error status and a refused connection are reported.
 */
package com.ak.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ak.stub.StubServer;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    /** Records what a task reported. */
    static final class Recorder implements HttpCallback {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * code starts at -1, so a reported status can be told apart from none.
         */
        int retries, code = -1;
        byte[] data;
        String error;

        @Override
        public void onError(HttpTask task, Throwable e, String error) {
            this.error = error;
            done.countDown();
        }

        @Override
        public void onResponse(HttpTask task, int responseCode, byte[] data) {
            this.code = responseCode;
            this.data = data;
            done.countDown();
        }

        @Override
        public void onComplete(HttpTask task, int responseCode) {
            this.code = responseCode;
            done.countDown();
        }

        @Override
        public void onRetry(HttpTask task) {
            retries++;
        }

        Recorder await() throws InterruptedException {
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.get();
        server.reset();
    }

    private static Recorder run(HttpTask task) throws InterruptedException {
        Recorder recorder = new Recorder();
        TaskExecutor.getInstance().execute(task.setListener(recorder));
        return recorder.await();
    }

    @Test
    public void postSendsGzipBodyRetriesAfterAFailureAndUnzipsTheAnswer() throws Exception {
        // The first POST to /echo fails, so retryOnce must send it again, and the recorder sees
        // exactly one retry.
        server.failNext("/echo", 1);
        HttpRequest request = new HttpRequest("http://localhost/echo", "{\"a\":1}")
                .setGzipBody(true).setContentType("application/json").retryOnce();
        request.getHeaders().put("X-Token", "t1");

        Recorder recorder = run(new HttpPostTask(request));

        assertEquals(1, recorder.retries);
        assertEquals(200, recorder.code);
        assertEquals("{\"a\":1}", new String(recorder.data, "UTF-8"));
        List<StubServer.Received> got = server.received("/echo");
        // Two requests reach the server: the failed one and the retry, whose method, headers and
        // body are checked.
        assertEquals(2, got.size());
        StubServer.Received last = got.get(1);
        assertEquals("POST", last.method);
        assertEquals("gzip", last.headers.get("content-encoding"));
        assertEquals("gzip", last.headers.get("accept-encoding"));
        assertEquals("application/json", last.headers.get("content-type"));
        assertEquals("t1", last.headers.get("x-token"));
        assertEquals("{\"a\":1}", last.bodyText());
    }

    @Test
    public void getFollowsRedirectToHttpsAndPutsBodyInQuery() throws Exception {
        // The form-encoded body names the redirect target, and for a GET it travels in the query
        // string.
        HttpRequest request = new HttpRequest("http://localhost/redirect", "to=https%3A%2F%2Flocalhost%2Fecho")
                .disableRedirects();

        Recorder recorder = run(new HttpGetTask(request));

        assertEquals(200, recorder.code);
        assertEquals("GET", server.received("/echo").get(0).method);
        // The request's URL is updated to the place the redirect led.
        assertEquals("https://localhost/echo", request.getUrl());
    }

    @Test
    public void redirectsThatLoopEndInTheRedirectCode() throws Exception {
        server.route("/loop", (request, exchange) -> {
            exchange.getResponseHeaders().set("Location", "http://localhost/loop");
            StubServer.send(exchange, 302, new byte[0], false);
        });

        // The route always redirects to itself, so the task ends with the last 302 as its code
        // instead of looping.
        Recorder recorder = run(new HttpGetTask(new HttpRequest("http://localhost/loop", (byte[]) null).disableRedirects()));

        assertEquals(302, recorder.code);
    }

    @Test
    public void urlTaskAnswersTheFinalUrl() throws Exception {
        Recorder recorder = run(new HttpUrlTask(new HttpRequest("http://localhost/redirect?to=http%3A%2F%2Flocalhost%2Fecho", (byte[]) null)));

        assertEquals("http://localhost/echo", new String(recorder.data, "UTF-8"));
    }

    @Test
    public void errorStatusCompletesWithTheCodeAndNoConnectionReportsAnError() throws Exception {
        Recorder status = run(new HttpGetTask(new HttpRequest("http://localhost/status/404", (byte[]) null)));
        assertEquals(404, status.code);
        // Status 404 arrives as a code with no data, not as an error.
        assertEquals(null, status.data);

        // Nothing listens on port 1, so the connection is refused and the error text carries the
        // exception name.
        Recorder refused = run(new HttpGetTask(new HttpRequest("http://localhost:1/", (byte[]) null)));
        assertTrue(refused.error, refused.error.contains("ConnectException"));
    }
}
