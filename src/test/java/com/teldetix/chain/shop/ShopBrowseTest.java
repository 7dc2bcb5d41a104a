/*
 * Covers browsing across three tests, each on a restarted server. The first taps the home screen's
 * Shop tab, waits for the class list, and checks that a class row or a search opens
 * ProductListActivity with an "id" or "key" extra. The second opens class 1, re-sorts it and pages
 * by scrolling. The third stops the server and checks that a failed load still ends the
 * pull-to-refresh.
 */
package com.teldetix.chain.shop;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teldetix.chain.MainHomeActivity;
import com.teldetix.chain.ProductListActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import in.srain.cube.views.ptr.PtrFrameLayout;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertFalse;

/** Jobs: the Shop tab (issue 4) and browsing in ProductListActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    @Test
    public void shopTabOpensTheListOfAClassOrASearch() throws Exception {
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        home.findViewById(R.id.shop_LL).performClick();
        // The class list is created and filled after the tab is tapped, so the wait checks that
        // the view exists before it asks for its second row.
        TestServer.idleUntil(() -> home.findViewById(R.id.class_RV) != null
                && ((RecyclerView) home.findViewById(R.id.class_RV)).findViewHolderForAdapterPosition(1) != null);
        RecyclerView classes = home.findViewById(R.id.class_RV);
        // 刀具, then its children 车刀 and 铣刀
        assertEquals("车刀", text(classes, 1));
        classes.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), open.getComponent().getClassName());
        // The picked child class is passed on by its id.
        assertEquals("11", open.getStringExtra("id"));

        ((EditText) home.findViewById(R.id.key_ET)).setText("卡尺");
        // The search button passes the typed text as the "key" extra.
        home.findViewById(R.id.ss_TV).performClick();
        assertEquals("卡尺", shadowOf(home).getNextStartedActivity().getStringExtra("key"));
    }

    @Test
    public void listsAClassSortsByPriceAndPages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("id", "1");
        final ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        final RecyclerView rv = a.findViewById(R.id.recyclerView_RV);
        // A page holds 10 products, and loading must have ended before the next step.
        TestServer.idleUntil(() -> rv.getAdapter().getItemCount() == 10 && !a.isloading);
        NavigationView nav = a.findViewById(R.id.menu_NV);
        // The side menu's header holds one view per child class of class 1: three of them.
        assertEquals(3, ((ViewGroup) nav.getHeaderView(0).findViewById(R.id.ch_LL)).getChildCount());

        // jg_LL re-sorts the list; the wait needs a fresh first page and a laid-out first row.
        a.findViewById(R.id.jg_LL).performClick();
        TestServer.idleUntil(() -> rv.getAdapter().getItemCount() == 10 && !a.isloading
                && rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("数控外圆车刀杆 MWLNR", text(rv, 0, R.id.title_TV));

        // 刀具 holds 14 products: the second page brings the last four
        rv.scrollBy(0, 10000);
        TestServer.idleUntil(() -> rv.getAdapter().getItemCount() == 14 && !a.isloading);
    }

    @Test
    public void aFailedClassRequestEndsThePull() throws Exception {
        // With the server stopped, the screen's first request fails.
        TestServer.stop();
        final ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        final PtrFrameLayout ptr = a.findViewById(R.id.ptr);
        // The toast shows the failure; the pull must still end rather than spin forever.
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        TestServer.idleUntil(() -> !ptr.isRefreshing());
    }

    private static String text(RecyclerView rv, int position) {
        // Class rows show their name in name_TV.
        return text(rv, position, R.id.name_TV);
    }

    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
