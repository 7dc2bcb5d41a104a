package com.teldetix.chain;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.teldetix.chain.response.User;
import com.teldetix.chain.util.ShareUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The replacement server for tests, in-process on a free port; AppConfig.HOST points at it through
 * the chain.host setting, which must be set before the app first reads AppConfig.
 */
public final class TestServer {

    private static StubServer server;
    private static int port;

    /** A fresh server with the starting data, on the same port as before. */
    public static synchronized StubServer restart() {
        stop();
        try {
            server = StubServer.start(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        port = Integer.parseInt(server.host().replaceAll(".*:(\\d+)/app$", "$1"));
        System.setProperty("chain.host", server.host());
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Logs a member of the starting data in (password 123456) and stores it as the app does. */
    public static User login(String mobilephone) throws IOException {
        User user = new Gson().fromJson(post("/api/member/login", form("mobilephone", mobilephone, "password", "123456")), User.class);
        Context ctx = RuntimeEnvironment.getApplication();
        ShareUtils.setUser(ctx, user.data.userId, user.data.name, user.data.token, user.data.headImg,
                user.data.type, user.data.typeName);
        return user;
    }

    /** Keys and values (key, value, key, value...) as a urlencoded form. */
    public static String form(String... kv) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return form.toString();
    }

    /** Posts a form to the server as the app does and returns the body as it came. */
    public static String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.host() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /**
     * Runs the app until the condition holds, for at most ten seconds, letting the clock follow
     * real time (see {@link #step()}).
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            step();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    /**
     * Ten milliseconds of a device's life: the main looper's due tasks run one at a time, then the
     * clock moves on as real time does. An animation that re-posts itself (a pull-to-refresh
     * header scrolling) thus ends as on a device, where a plain idle() would run it forever.
     */
    public static void step() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int n = 0; n < 100 && !looper.isIdle(); n++) {
            looper.runOneTask();
        }
        Thread.sleep(10);
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
    }
}
