package com.ak.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside servers the core talks to (ad services, tracking and log endpoints,
 * cloud config, app info, download hosts). A local JDK HTTP server on port 80 and HTTPS server on
 * port 443 (certificate in stubs/stub.p12, which the tests' JVM also trusts); stubs/hosts maps
 * every host name the code uses to 127.0.0.1. It answers from what a test registers and records
 * every request so a test can check what was sent.
 * <p>
 * Generic routes: /echo (the request body back, gzip when asked), /redirect?to=URL (302),
 * /status/NNN (that status), /files/NAME (bytes given to {@link #putFile}). The SDK's report
 * endpoint /report takes every report with 200.
 */
public final class StubServer {

    /** One request as it reached the server, body already un-gzipped. */
    public static final class Received {
        public final String method, path, query;
        public final Map<String, String> headers;
        public final byte[] body;

        Received(String method, String path, String query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** An answer a test gives for a path; one that throws drops the connection unanswered. */
    public interface Route {
        void answer(Received request, HttpExchange exchange) throws Exception;
    }

    private static StubServer instance;

    private final HttpServer server;
    private final HttpsServer secureServer;
    private final List<Received> received = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();

    public static synchronized StubServer get() throws IOException {
        if (instance == null) {
            instance = new StubServer();
        }
        return instance;
    }

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        secureServer.setExecutor(Executors.newCachedThreadPool());
        secureServer.createContext("/", this::handle);
        secureServer.start();
    }

    private static SSLContext sslContext() throws IOException {
        try (FileInputStream in = new FileInputStream("stubs/stub.p12")) {
            char[] password = "stubpass".toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * Plays the cloud-config backend (https://sdkcloud.example/): answers the core's update check
     * with the given switches and the core jar to fetch (no update section when coreUrl is null).
     */
    public void serveCloudConfig(org.json.JSONObject switches, String coreUrl, String md5, int version) throws Exception {
        byte[] answer = new org.json.JSONObject().put("switch", switches)
                .put("update", coreUrl == null ? null : new org.json.JSONObject().put("sdk_url", coreUrl).put("md5", md5).put("ver", version))
                .toString().getBytes("UTF-8");
        route("/", (request, exchange) -> send(exchange, 200, answer, acceptsGzip(request)));
    }

    /** Plays the app-info backend: answers the app profile request with the given data. */
    public void serveAppInfo(org.json.JSONObject data) throws Exception {
        byte[] answer = new org.json.JSONObject().put("code", 10000).put("message", "ok").put("data", data)
                .toString().getBytes("UTF-8");
        route("/external/app/info", (request, exchange) -> send(exchange, 200, answer, false));
    }

    /** The next count requests to path are answered 500 before the route answers. */
    public void failNext(String path, int count) {
        failures.put(path, count);
    }

    /** Forgets the recorded requests, the routes and the pending failures. */
    public synchronized void reset() {
        received.clear();
        routes.clear();
        failures.clear();
    }

    public synchronized List<Received> receivedAll() {
        return new ArrayList<>(received);
    }

    public synchronized List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Waits until count requests reached path, or timeoutMs passed; returns what arrived. */
    public synchronized List<Received> await(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (received(path).size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return received(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            String path = exchange.getRequestURI().getPath();
            Received request = new Received(exchange.getRequestMethod(), path,
                    exchange.getRequestURI().getRawQuery(), headers, body);
            synchronized (this) {
                received.add(request);
                notifyAll();
            }
            Integer failing = failures.get(path);
            if (failing != null && failing > 0) {
                failures.put(path, failing - 1);
                send(exchange, 500, new byte[0], false);
                return;
            }
            Route route = routes.get(path);
            if (route != null) {
                try {
                    route.answer(request, exchange);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            } else if (path.equals("/report")) {
                send(exchange, 200, new byte[0], false);
            } else if (path.equals("/echo")) {
                send(exchange, 200, body, acceptsGzip(request));
            } else if (path.equals("/redirect")) {
                exchange.getResponseHeaders().set("Location", query(request, "to"));
                send(exchange, 302, new byte[0], false);
            } else if (path.startsWith("/status/")) {
                send(exchange, Integer.parseInt(path.substring(8)), new byte[0], false);
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                send(exchange, 200, files.get(path.substring(7)), false);
            } else {
                send(exchange, 404, new byte[0], false);
            }
        } finally {
            exchange.close();
        }
    }

    public static boolean acceptsGzip(Received request) {
        String accept = request.headers.get("accept-encoding");
        return accept != null && accept.contains("gzip");
    }

    public static String query(Received request, String name) {
        if (request.query == null) {
            return null;
        }
        for (String pair : request.query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Sends status and body, gzip-encoded when gzip is true; a body-less status sends no body. */
    public static void send(HttpExchange exchange, int status, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
                zip.write(body);
            }
            body = out.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
