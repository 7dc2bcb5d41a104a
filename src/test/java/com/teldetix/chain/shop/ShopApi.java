package com.teldetix.chain.shop;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldetix.chain.TestServer;
import com.teldetix.chain.response.User;

import java.io.IOException;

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
        return call(path, auth + (kv.length == 0 ? "" : "&") + TestServer.form(kv));
    }

    /** post's msg when sc is not "200"; "" otherwise. */
    String refusal(String path, String... kv) throws IOException {
        JsonObject res = post(path, kv);
        return res.get("sc").getAsString().equals("200") ? "" : res.get("msg").getAsString();
    }

    static JsonObject call(String path, String form) throws IOException {
        return JsonParser.parseString(TestServer.post(path, form)).getAsJsonObject();
    }
}
