package com.teldetix.chain.second;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldetix.chain.TestServer;
import com.teldetix.chain.response.User;

import java.io.IOException;

/** Calls the replacement server as the app does, for checking its state around a screen's work. */
public final class Api {

    /** Logs a member in (as the app stores it) and returns "userId", "token" for a call's fields. */
    public static String[] login(String mobilephone) throws IOException {
        User u = TestServer.login(mobilephone);
        return new String[]{"userId", u.data.userId, "token", u.data.token};
    }

    /** Logs a member in without the app, for calls made by the test alone. */
    public static String[] session(String mobilephone) throws IOException {
        JsonObject u = ok("/api/member/login", new String[0], "mobilephone", mobilephone, "password", "123456");
        return new String[]{"userId", u.get("userId").getAsString(), "token", u.get("token").getAsString()};
    }

    /** Posts the fields (key, value, ...) and returns the whole envelope. */
    public static JsonObject post(String path, String[] auth, String... kv) throws IOException {
        return JsonParser.parseString(body(path, auth, kv)).getAsJsonObject();
    }

    /** Posts the fields and returns the answer's text as it came. */
    public static String body(String path, String[] auth, String... kv) throws IOException {
        String form = TestServer.form(auth);
        return TestServer.post(path, form + (form.isEmpty() || kv.length == 0 ? "" : "&") + TestServer.form(kv));
    }

    /** Posts and returns the envelope's data, failing on any sc but "200". */
    public static JsonObject ok(String path, String[] auth, String... kv) throws IOException {
        JsonObject r = post(path, auth, kv);
        if (!r.get("sc").getAsString().equals("200")) throw new AssertionError(path + ": " + r);
        return r.has("data") && r.get("data").isJsonObject() ? r.getAsJsonObject("data") : r;
    }

    /** The msg of a call that must fail with sc "500". */
    public static String fail(String path, String[] auth, String... kv) throws IOException {
        JsonObject r = post(path, auth, kv);
        if (!r.get("sc").getAsString().equals("500")) throw new AssertionError(path + " should fail: " + r);
        return r.get("msg").getAsString();
    }
}
