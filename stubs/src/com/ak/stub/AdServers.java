package com.ak.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the three ad services, on {@link StubServer}: the own ad server
 * (http://show.adserver.example/adsdk, AES request and answer), GDT (http://mi.gdt.qq.com/api/v3)
 * and InMobi (https://c2s.w.inmobi.cn/showad/v3.1). Each reads the request the way that service
 * would, keeps it (decrypted) for the test, and answers with the ads it was given, at most as many
 * as asked for (InMobi: all of them), in that service's format, or with that service's error form.
 */
public final class AdServers {

    public static final String OWN = "/adsdk", GDT = "/api/v3", INMOBI = "/showad/v3.1";
    private static final byte[] IV = "7876348472611109".getBytes(StandardCharsets.US_ASCII);

    /** The requests as each service read them: own platform decrypted, GDT query, InMobi body. */
    public static final List<JSONObject> requests = new ArrayList<>();

    /** Serves ads on all three services. */
    public static void serve(StubServer server, JSONArray ownAds, JSONArray gdtAds, JSONArray inMobiAds) {
        requests.clear();
        server.route(OWN, (request, exchange) -> {
            int count = readOwn(request).getJSONArray("spaces").getJSONObject(0).optInt("adnum", 1);
            answerOwn(request, exchange, new JSONObject().put("errno", 0).put("ads", first(ownAds, count)));
        });
        server.route(GDT, (request, exchange) -> {
            JSONObject read = new JSONObject();
            for (String name : new String[] {"api_version", "pos", "media", "device", "network"}) {
                String value = StubServer.query(request, name);
                read.put(name, value != null && value.startsWith("{") ? new JSONObject(value) : value);
            }
            record(read);
            JSONObject pos = read.getJSONObject("pos");
            JSONObject data = new JSONObject().put(pos.optString("id"),
                    new JSONObject().put("list", first(gdtAds, pos.optInt("ad_count", 1))));
            json(exchange, new JSONObject().put("ret", 0).put("msg", "").put("data", data));
        });
        server.route(INMOBI, (request, exchange) -> {
            record(new JSONObject(request.bodyText()));
            // the request names no ad count: every given ad, under the key InMobiRequest reads
            json(exchange, new JSONObject().put("", inMobiAds));
        });
    }

    /** Each service answers with its own error form: own errno, GDT ret/msg, InMobi errorMessage. */
    public static void serveErrors(StubServer server, String message) {
        server.route(OWN, (request, exchange) -> {
            byte[] key = Base64.getDecoder().decode(request.headers.get("x-aes-key"));
            StubServer.send(exchange, 200, aes(Cipher.ENCRYPT_MODE, key,
                    padded(new JSONObject().put("errno", 40001).put("msg", message).toString())), false);
        });
        server.route(GDT, (request, exchange) -> json(exchange, new JSONObject().put("ret", 102006).put("msg", message)));
        server.route(INMOBI, (request, exchange) -> json(exchange, new JSONObject().put("errorMessage", message)));
    }

    /** The own server's request, decrypted with its X-Aes-Key and kept in requests; for a test's own route. */
    public static JSONObject readOwn(StubServer.Received request) throws Exception {
        byte[] key = Base64.getDecoder().decode(request.headers.get("x-aes-key"));
        JSONObject read = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, key, request.body), StandardCharsets.UTF_8).trim());
        record(read);
        return read;
    }

    /** Sends the own server's answer (errno, ads and any other keys), encrypted with the request's key. */
    public static void answerOwn(StubServer.Received request, HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] key = Base64.getDecoder().decode(request.headers.get("x-aes-key"));
        StubServer.send(exchange, 200, aes(Cipher.ENCRYPT_MODE, key, padded(answer.toString())), false);
    }

    private static synchronized void record(JSONObject read) {
        requests.add(read);
    }

    private static JSONArray first(JSONArray ads, int count) throws org.json.JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < Math.min(count, ads.length()); i++) {
            list.put(ads.get(i));
        }
        return list;
    }

    private static void json(HttpExchange exchange, JSONObject answer) throws IOException {
        StubServer.send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), false);
    }

    private static byte[] padded(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] out = Arrays.copyOf(bytes, (bytes.length + 15) / 16 * 16);
        Arrays.fill(out, bytes.length, out.length, (byte) ' ');
        return out;
    }

    static byte[] aes(int mode, byte[] key, byte[] data) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
            return cipher.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
