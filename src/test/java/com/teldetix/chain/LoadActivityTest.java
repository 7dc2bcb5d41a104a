/*
 * Robolectric tests of the LoadActivity splash against the TestServer replacement server. Each
 * test restarts the server, may change its data or stop it, and then builds the splash. It runs
 * the main looper through TestServer until the splash starts another activity or a time limit
 * passes, then checks where the splash went, or the dialog or toast it left.
 */
package com.teldetix.chain;

import android.Manifest;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.teldetix.chain.util.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** The screen the splash goes on to, or null when it stays. */
    private Intent launch(long ms) throws Exception {
        final LoadActivity splash = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // A one-element array, because the lambda can only capture effectively final locals; the
        // condition writes the started intent into it.
        final Intent[] next = new Intent[1];
        long end = System.currentTimeMillis() + ms;
        // Stops on the first activity the splash starts or once ms has passed. idleUntil itself
        // fails after ten seconds, so ms must stay below that.
        TestServer.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null
                || System.currentTimeMillis() > end);
        return next[0];
    }

    @Test
    public void versionCheckMovesOnToWelcomeThenHome() throws Exception {
        TestServer.restart();
        assertEquals(WelcomeActivity.class.getName(), launch(6000).getComponent().getClassName());
        // Same server, now with the first-use flag set, so the second splash is expected to go
        // straight to home.
        ShareUtils.setNotFirst(app);
        assertEquals(MainHomeActivity.class.getName(), launch(6000).getComponent().getClassName());
    }

    @Test
    public void newerForcedVersionShowsTheUpdateDialogAndStays() throws Exception {
        StubServer server = TestServer.restart();
        // These fields change the appVersion record the server serves to the splash. The url names
        // a file the later download is expected to fail on.
        server.db().obj("appVersion").addProperty("versionCode", "2");
        server.db().obj("appVersion").addProperty("isUpdate", "1");
        server.db().obj("appVersion").addProperty("url", server.host() + "/files/none.apk");
        // Null means the splash started nothing within 4.5 seconds.
        assertNull(launch(4500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.title_TV)).getText().toString());
        assertEquals("修复了已知问题", ((TextView) dialog.findViewById(R.id.message_TV)).getText().toString());

        // the new version can't be fetched: the download says so
        dialog.findViewById(R.id.yes_BT).performClick();
        // After the yes click, the latest dialog is expected to be the download AlertDialog; any
        // other type fails the cast.
        final AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
        TestServer.idleUntil(() -> "下载失败".equals(String.valueOf(shadowOf(download).getTitle())));
    }

    @Test
    public void serverDownShowsTheErrorAndStays() throws Exception {
        TestServer.restart();
        // restart sets chain.host first, so once stop has run the app's requests go to an address
        // where nothing is listening.
        TestServer.stop();
        assertNull(launch(4500));
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
