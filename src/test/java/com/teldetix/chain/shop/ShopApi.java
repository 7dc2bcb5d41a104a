package com.teldetix.chain.shop;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldetix.chain.response.User;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Calls the replacement server as the app does, for tests that set data up or check the server's rules. */
final class ShopApi {

    private final String auth;

    /** As the member the app has logged in (TestServer.login): a new login would end its token. */
    ShopApi(User user) {
        auth = "userId=" + user.data.userId + "&token=" + user.data.token;
    }

    /** Logs a member of the starting data in (password 123456). */
    ShopApi(String mobilephone) throws IOException {
        JsonObject user = call("/api/member/login", "mobilephone=" + mobilephone + "&password=123456").getAsJsonObject("data");
        auth = "userId=" + user.get("userId").getAsString() + "&token=" + user.get("token").getAsString();
    }

    /** The member's call of path with pairs of keys and values; the whole envelope. */
    JsonObject post(String path, String... kv) throws IOException {
        StringBuilder form = new StringBuilder(auth);
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return call(path, form.toString());
    }

    /** post's msg when sc is not "200"; "" otherwise. */
    String refusal(String path, String... kv) throws IOException {
        JsonObject res = post(path, kv);
        return res.get("sc").getAsString().equals("200") ? "" : res.get("msg").getAsString();
    }

    static JsonObject call(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("chain.host") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
