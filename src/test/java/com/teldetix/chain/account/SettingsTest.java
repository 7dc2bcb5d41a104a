/*
 * Checks the settings rows for a logged-in member: About opens its screen, the service row builds
 * a dial intent for the number in the kf string, and the update row ends in the up-to-date toast.
 * Logout then returns to the home screen, empties the stored user id and token, and clears the
 * push alias flag that was set beforehand.
 */
package com.teldetix.chain.account;

import android.content.Context;
import android.content.Intent;

import com.teldetix.chain.AboutActivity;
import com.teldetix.chain.MainHomeActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.SettingActivity;
import com.teldetix.chain.TestServer;
import com.teldetix.chain.util.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application context, which ShareUtils reads and writes for login and alias state.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.restart();
    }

    @Test
    public void rowsAndLogoutWhichDeletesTheAlias() throws Exception {
        TestServer.login("13800000001");
        // The alias flag for "1" is set so logout has one to clear; the last line waits for it to
        // turn false.
        ShareUtils.setAliasTrue(ctx, "1");
        final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

        setting.findViewById(R.id.about_RL).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.kf_RL).performClick();
        Intent dial = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial data must be "tel:" plus the kf resource, so the number shown and the number
        // dialled come from one place.
        assertEquals("tel:" + setting.getString(R.string.kf), dial.getDataString());
        setting.findViewById(R.id.update_RL).performClick();
        // The update check answers asynchronously, so the test polls for the toast instead of
        // asserting it at once.
        TestServer.idleUntil(() -> "已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));

        setting.findViewById(R.id.loginOut_BT).performClick();
        assertEquals(MainHomeActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // User id and token are checked straight after the click, while the alias flag is polled
        // for, since its clearing may come later.
        assertEquals("", ShareUtils.getUserId(ctx));
        assertEquals("", ShareUtils.getToken(ctx));
        TestServer.idleUntil(() -> !ShareUtils.getAliase(ctx, "1"));
    }
}
