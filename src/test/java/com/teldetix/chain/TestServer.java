package com.teldetix.chain;

import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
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

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
