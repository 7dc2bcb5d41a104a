/*
 * Drives ProductList2Activity against the restarted test server. The first test checks the default
 * order, paging on scroll, the price sort toggle, filtering by a class picked in the drawer,
 * opening a detail screen, and finally a keyed search. The second test stops the server and checks
 * that the pull-to-refresh ends after the class request fails.
 */
package com.teldetix.chain.second;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.teldetix.chain.DetailProduct2Activity;
import com.teldetix.chain.ProductList2Activity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import in.srain.cube.views.ptr.PtrFrameLayout;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    @Test
    public void pagesSortsAndFiltersByTheDrawersClasses() throws Exception {
        // An empty key lists every product on sale.
        ProductList2Activity a = Robolectric.buildActivity(ProductList2Activity.class, new Intent().putExtra("key", "")).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView_RV);
        Ui.waitRows(rv, 10);
        // Overall order: the most commented first.
        assertEquals("二手CA6140卧式车床", Ui.text(Ui.row(rv, 0), R.id.title_TV));
        assertEquals("2评论", Ui.text(Ui.row(rv, 0), R.id.pl_TV));
        // Scrolling far past the end should bring the next page: the total grows from 10 to 12, so
        // the second page carries 2.
        rv.scrollBy(0, 100000);
        Ui.waitRows(rv, 12);

        // The first tap on the price header puts the highest price first (12800.00), the second
        // reverses to lowest first (90.00); each sort reloads a first page of 10.
        a.findViewById(R.id.jg_LL).performClick();
        Ui.waitRows(rv, 10);
        assertEquals("12800.00", Ui.text(Ui.row(rv, 0), R.id.price_TV));
        a.findViewById(R.id.jg_LL).performClick();
        Ui.waitRows(rv, 10);
        assertEquals("90.00", Ui.text(Ui.row(rv, 0), R.id.price_TV));

        // The drawer's second section (刀具量具): "全部", 刀具, 量具; 量具 holds two on sale.
        LinearLayout sections = a.findViewById(R.id.ch_LL);
        // Row 2 of the second section's class list is 量具, per the layout in the comment above.
        RecyclerView classes = sections.getChildAt(1).findViewById(R.id.recyclerView_RV);
        Ui.row(classes, 2).performClick();
        Ui.waitRows(rv, 2);
        // areaNamem_TV shows the section's name, not the name of the class picked in it.
        assertEquals("刀具量具", Ui.text(a.getWindow().getDecorView(), R.id.areaNamem_TV));
        // Still by price, lowest first: the 150.00 caliper.
        Ui.row(rv, 0).performClick();
        assertEquals("7", Ui.started(a, DetailProduct2Activity.class).getStringExtra("id"));

        // A search key from the shop tab.
        ProductList2Activity b = Ui.open(ProductList2Activity.class, new Intent().putExtra("key", "车床"));
        Ui.waitRows((RecyclerView) b.findViewById(R.id.recyclerView_RV), 2);
    }

    @Test
    public void aFailedClassRequestEndsThePull() throws Exception {
        // Stopping the server before the screen is built makes its first class request fail.
        TestServer.stop();
        ProductList2Activity a = Robolectric.buildActivity(ProductList2Activity.class, new Intent().putExtra("key", "")).setup().get();
        PtrFrameLayout ptr = a.findViewById(R.id.ptr);
        // The toast shows the failure has arrived; the next wait then requires the refresh state
        // to clear instead of staying on.
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        TestServer.idleUntil(() -> !ptr.isRefreshing());
    }
}
