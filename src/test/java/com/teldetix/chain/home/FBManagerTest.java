/*
 * Checks the five publish buttons of the FBManager tab in MainHomeActivity. With nobody logged in
 * every button opens LoginActivity, and after a login each opens its own publish screen. The first
 * three share FBMakeXQActivity and differ only by the "type" extra. The last two pass none, so
 * getStringExtra gives null.
 */
package com.teldetix.chain.home;

import com.teldetix.chain.FBHXProductActivity;
import com.teldetix.chain.FBMaintenanceXQActivity;
import com.teldetix.chain.FBMakeXQActivity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.MainHomeActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FBManagerTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    @Test
    public void eachButtonOpensItsPublishScreenOnceLoggedIn() throws Exception {
        MainHomeActivity a = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        a.findViewById(R.id.fb_LL).performClick();
        TestServer.step();
        int[] buttons = {R.id.fb1_BT, R.id.fb2_BT, R.id.fb3_BT, R.id.fb4_BT, R.id.fb5_BT};
        for (int b : buttons) {
            a.findViewById(b).performClick();
            // Each button is checked on its own, so a single button that skips the login check
            // fails the test.
            Ui.opened(a, LoginActivity.class);
        }

        // The login happens on the already built activity, so the buttons have to check the login
        // state at click time.
        TestServer.login("13800000001");
        Class<?>[] screens = {FBMakeXQActivity.class, FBMakeXQActivity.class, FBMakeXQActivity.class,
                FBMaintenanceXQActivity.class, FBHXProductActivity.class};
        String[] types = {"1", "3", "4", null, null};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            // types and screens line up by index with buttons.
            assertEquals(types[i], Ui.opened(a, screens[i]).getStringExtra("type"));
        }
    }
}
