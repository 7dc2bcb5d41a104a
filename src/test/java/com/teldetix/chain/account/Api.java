package com.teldetix.chain.account;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Form posts straight to the replacement server, for checking what the app's calls left there. */
final class Api {

    /** Posts key, value, key, value... and returns the whole envelope. */
    static JsonObject post(StubServer server, String path, String... kv) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.host() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static String sc(JsonObject envelope) {
        return envelope.get("sc").getAsString();
    }

    /** The data of a "200" answer; fails with the msg otherwise. */
    static JsonObject data(JsonObject envelope) {
        if (!"200".equals(sc(envelope))) throw new AssertionError(envelope.get("msg").getAsString());
        return envelope.getAsJsonObject("data");
    }
}
