/*
 * Checks MainHomeActivity's drawer header, message icon and bottom tabs. Logged out, the message
 * icon and the header's xq_LL entry open LoginActivity. After the second member logs in, a pause
 * and resume fills the header with the member's name and type and shows start_V; the drawer
 * entries and the message icon then open their screens. Last, each bottom tab has to put a
 * fragment of the matching class into main_FL.
 */
package com.teldetix.chain.home;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.teldetix.chain.FBProductMangerActivity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.MainHomeActivity;
import com.teldetix.chain.MessageActivity;
import com.teldetix.chain.OrderMangerActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.SettingActivity;
import com.teldetix.chain.TestServer;
import com.teldetix.chain.UserInfoActivity;
import com.teldetix.chain.XQMangerActivity;
import com.teldetix.chain.fragment.FBManager;
import com.teldetix.chain.fragment.First;
import com.teldetix.chain.fragment.HXShop;
import com.teldetix.chain.fragment.Info;
import com.teldetix.chain.fragment.Shop;
import com.teldetix.chain.util.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainHomeActivityTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    @Test
    public void drawerMessageIconAndTabs() throws Exception {
        // The controller is kept for the pause and resume after the login.
        ActivityController<MainHomeActivity> c = Robolectric.buildActivity(MainHomeActivity.class).setup();
        MainHomeActivity a = c.get();
        View header = ((NavigationView) a.findViewById(R.id.menu_NV)).getHeaderView(0);
        // Nobody logged in: the message icon and the drawer's entries ask for a login.
        a.findViewById(R.id.info_IMG).performClick();
        Ui.opened(a, LoginActivity.class);
        header.findViewById(R.id.xq_LL).performClick();
        Ui.opened(a, LoginActivity.class);

        TestServer.login("13800000002");
        ShareUtils.setRead(a, true);
        // The login and the read flag are set on an activity that has already started. The pause
        // and resume are what the header and start_V have to show them after.
        c.pause().resume();
        assertEquals("精工机械", ((TextView) header.findViewById(R.id.name_TV)).getText().toString());
        assertEquals("企业用户", ((TextView) header.findViewById(R.id.type_TV)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.start_V).getVisibility());
        a.findViewById(R.id.back_LL).performClick();
        DrawerLayout dl = a.findViewById(R.id.my_DL);
        Ui.drawUntil(a, () -> dl.isDrawerOpen(Gravity.START));
        int[] entries = {R.id.userInfo_LL, R.id.xq_LL, R.id.order_LL, R.id.product1_LL, R.id.setting_LL};
        Class<?>[] screens = {UserInfoActivity.class, XQMangerActivity.class, OrderMangerActivity.class,
                FBProductMangerActivity.class, SettingActivity.class};
        // entries and screens line up by index; each click is checked on its own.
        for (int i = 0; i < entries.length; i++) {
            header.findViewById(entries[i]).performClick();
            Ui.opened(a, screens[i]);
        }
        a.findViewById(R.id.info_IMG).performClick();
        Ui.opened(a, MessageActivity.class);

        // Each bottom tab swaps main_FL.
        int[] tabs = {R.id.zx_LL, R.id.hx_LL, R.id.shop_LL, R.id.fb_LL, R.id.home_LL};
        Class<?>[] pages = {Info.class, HXShop.class, Shop.class, FBManager.class, First.class};
        // tabs and pages line up by index. Each fragment is read after a TestServer.step, and the
        // order ends on home_LL with First back in main_FL.
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            TestServer.step();
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.main_FL);
            assertTrue(pages[i].isInstance(f));
        }
    }
}
