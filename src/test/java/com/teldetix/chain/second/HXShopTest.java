/*
 * Opens the second-hand tab of MainHomeActivity with nobody logged in and checks what it shows
 * from the test server: two banner dots, and three class sections with their product counts. It
 * also checks which screen each tap starts, covering a section's more link, the search button and
 * the publish button.
 */
package com.teldetix.chain.second;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.MainHomeActivity;
import com.teldetix.chain.ProductList2Activity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HXShopTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    @Test
    public void showsBannersAndClassSectionsAndOpensListsOrLogin() throws Exception {
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        // The tab's views exist only after the click and fill from the server, so the wait first
        // requires area_LL to exist, then its three sections.
        home.findViewById(R.id.hx_LL).performClick();
        TestServer.idleUntil(() -> home.findViewById(R.id.area_LL) != null
                && ((LinearLayout) home.findViewById(R.id.area_LL)).getChildCount() == 3);
        // oval_LL holds one indicator per banner, two here.
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.oval_LL)).getChildCount());
        LinearLayout areas = home.findViewById(R.id.area_LL);
        // Sections are the top-level classes, each with its products on sale.
        assertEquals("机床设备", ((TextView) areas.getChildAt(0).findViewById(R.id.areaName_TV)).getText().toString());
        assertEquals(5, ((RecyclerView) areas.getChildAt(0).findViewById(R.id.recyclerView_RV)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) areas.getChildAt(2).findViewById(R.id.recyclerView_RV)).getAdapter().getItemCount());

        // The more link of section 1 passes that section's class id, "2", to the list screen.
        areas.getChildAt(1).findViewById(R.id.money_RL).performClick();
        Intent section = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductList2Activity.class.getName(), section.getComponent().getClassName());
        assertEquals("2", section.getStringExtra("id"));

        ((EditText) home.findViewById(R.id.key_ET)).setText("车床");
        home.findViewById(R.id.ss_TV).performClick();
        assertEquals("车床", shadowOf(home).getNextStartedActivity().getStringExtra("key"));

        // Nobody is logged in: publishing asks for a login.
        home.findViewById(R.id.fbhx_TV).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
