/*
 * Exercises OkHttpClientManager's asynchronous post against the test server, which is restarted
 * before each test. Each call's outcome goes into a Got callback, and the app runs until that
 * callback holds either a response or an error. The tests check how the same answer maps to a
 * typed bean, to a self-typed result or to raw text, and that both a non-200 sc and a dropped
 * connection arrive at onError. They also send a multi-file upload. Every test goes through the
 * one shared manager instance.
 */
package com.teldetix.chain.network;

import com.teldetix.chain.TestServer;
import com.teldetix.chain.response.AppVersion;
import com.teldetix.chain.response.ShopClass;
import com.teldetix.chain.response.Upload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {

    /** What one call delivered: its answer or its error. */
    static class Got<T> extends OkHttpClientManager.ResultCallback<T> {
        T response;
        Res error;

        @Override
        public void onError(Res res) {
            error = res;
        }

        @Override
        public void onResponse(T r) {
            response = r;
        }

        /**
         * True once either callback has fired; a null response with no error does not count as
         * done.
         */
        boolean done() {
            return response != null || error != null;
        }
    }

    private final OkHttpClientManager http = OkHttpClientManager.getInstance();

    @Before
    public void setUp() {
        TestServer.restart();
    }

    /**
     * Lets the app run until the callback has fired, then hands the same object back so assertions
     * can chain on it.
     */
    private static <T> Got<T> await(final Got<T> got) throws Exception {
        TestServer.idleUntil(got::done);
        return got;
    }

    @Test
    public void mapsBeanResSelfAndStringBodies() throws Exception {
        Got<AppVersion> bean = new Got<AppVersion>() { };
        http.postAsyn("/api/common/app_version", bean, "t");
        assertEquals("200", await(bean).response.sc);
        assertEquals("1", bean.response.data.versionCode);

        Got<ShopClass> self = new Got<ShopClass>() { };
        http.postAsyn("/api/shop/class", self, "t");
        ShopClass classes = await(self).response;
        assertEquals("200", classes.sc);
        assertEquals(3, classes.allData.size());
        assertEquals("车刀", classes.allData.get(0).list.get(0).name);

        // The same endpoint read as String yields the body text unparsed, starting with the
        // envelope's sc field.
        Got<String> raw = new Got<String>() { };
        http.postAsyn("/api/common/app_version", raw, "t");
        assertTrue(await(raw).response.startsWith("{\"sc\":\"200\""));
    }

    @Test
    public void staleTokenReachesOnError() throws Exception {
        Map<String, Object> param = new HashMap<>();
        param.put("userId", "1");
        param.put("token", "stale");
        // The map carries a null value, yet the call must still reach the server and come back
        // through onError with sc "4011" for the stale token.
        param.put("unused", null);
        Got<Res> got = new Got<Res>() { };
        http.postAsyn("/api/member/info", got, "t", param);
        assertEquals("4011", await(got).error.sc);
    }

    @Test
    public void failedConnectionReachesOnErrorWithScAndMsg() throws Exception {
        // With the server stopped the call cannot connect, yet onError must still receive a Res
        // with both sc and msg filled.
        TestServer.stop();
        Got<AppVersion> got = new Got<AppVersion>() { };
        http.postAsyn("/api/common/app_version", got, "t");
        assertNotNull(await(got).error.sc);
        assertNotNull(got.error.msg);
    }

    @Test
    public void sendsEveryFileUnderTheFirstKey() throws Exception {
        File a = File.createTempFile("up1", ".png"), b = File.createTempFile("up2", ".png");
        Files.write(a.toPath(), new byte[]{1, 2, 3});
        Files.write(b.toPath(), new byte[]{4, 5});
        Got<Upload> got = new Got<Upload>() { };
        // Two files share the single key name "file"; the server's answer must list two URLs, one
        // for each file.
        http.postAsyn("/api/upload", got, new File[]{a, b}, new String[]{"file"}, "t");
        assertEquals(2, await(got).response.data.size());
        // The second URL must read back exactly b's bytes: the 8-byte buffer is trimmed to the
        // count actually read, 2 here, and compared with {4, 5}.
        try (InputStream in = new URL(got.response.data.get(1)).openStream()) {
            byte[] buf = new byte[8];
            assertArrayEquals(new byte[]{4, 5}, Arrays.copyOf(buf, in.read(buf)));
        }
    }
}
