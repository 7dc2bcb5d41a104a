package com.teldetix.chain.account;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldetix.chain.TestServer;

import java.io.IOException;

import stubserver.StubServer;

/** Form posts straight to the replacement server, for checking what the app's calls left there. */
final class Api {

    /** Posts key, value, key, value... and returns the whole envelope. */
    static JsonObject post(StubServer server, String path, String... kv) throws IOException {
        return JsonParser.parseString(TestServer.post(path, TestServer.form(kv))).getAsJsonObject();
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
