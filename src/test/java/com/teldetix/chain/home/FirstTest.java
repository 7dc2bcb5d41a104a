/*
 * Exercises the First fragment inside MainHomeActivity against a restarted test server. Its pager
 * has 12 pages: page 0 shows banners and open demands, page 1 a paged and class-filtered list,
 * page 4 service demands, and page 11 is an Assent. The second test empties the banner table,
 * pull-refreshes, and checks that the gallery's last child still opens HtmlActivity with a url.
 * page takes a fragment from the pager adapter and idles until its view exists, because every list
 * lookup goes through that view.
 */
package com.teldetix.chain.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teldetix.chain.DemandClassActivity;
import com.teldetix.chain.DetailMaintenanceActivity;
import com.teldetix.chain.DetailMakeActivity;
import com.teldetix.chain.HtmlActivity;
import com.teldetix.chain.MainHomeActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;
import com.teldetix.chain.fragment.Assent;
import com.teldetix.chain.fragment.First;
import com.teldetix.chain.view.PagerGalleryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FirstTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    @Test
    public void homeBannersAndListsPagedAndFilteredByClass() throws Exception {
        // Only this test logs in; the banner test runs without a session.
        TestServer.login("13800000001");
        MainHomeActivity a = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        First first = (First) a.getSupportFragmentManager().findFragmentById(R.id.main_FL);
        ViewPager pager = first.getView().findViewById(R.id.pager);
        assertEquals(12, pager.getAdapter().getCount());
        assertEquals("设备服务", pager.getAdapter().getPageTitle(4));
        assertTrue(((First.MyPagerAdapter) pager.getAdapter()).getItem(11) instanceof Assent);

        // Home: the banners, then the newest open demands; a row opens its details.
        Fragment home = page(first, 0);
        RecyclerView homeRows = Ui.rows(Ui.list(home, R.id.recyclerView_RV), 10);
        assertEquals(3, ((PagerGalleryView) home.getView().findViewById(R.id.ad_GV)).getAdapter().getCount());
        assertEquals("五金冲压件", Ui.text(homeRows, 0, R.id.title_TV));
        Ui.tap(homeRows, 0);
        // Row 0, id 112, is a machining demand, so it opens DetailMakeActivity.
        assertEquals("112", Ui.opened(a, DetailMakeActivity.class).getStringExtra("id"));

        // 五金: ten rows, the next page on scroll, then a class picked in DemandClassActivity.
        Fragment make = page(first, 1);
        RecyclerView rv = Ui.rows(Ui.list(make, R.id.recyclerView_RV), 10);
        // A scroll far past the end loads the next page: 12 rows is the 10 of page one plus 2 of
        // page two.
        rv.scrollBy(0, 10000);
        Ui.rows(rv, 12);
        make.getView().findViewById(R.id.demand_TV).performClick();
        // Robolectric does not run a started activity, so the picker is built by hand from the
        // captured intent.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        Ui.settle(2000);
        DemandClassActivity classes = Robolectric.buildActivity(DemandClassActivity.class, pick.intent).setup().get();
        RecyclerView classRows = Ui.rows(classes.findViewById(R.id.recyclerView_RV), 4);
        // Waits for the four class rows to be laid out, so row 2 can be read by position.
        TestServer.idleUntil(() -> classRows.getChildCount() == 4);
        assertEquals("铣削加工", Ui.text(classRows, 2, R.id.name_TV));
        Ui.tap(classRows, 2);
        // The result is not delivered automatically. receiveResult hands the picker's code and
        // intent back to a for the captured request.
        shadowOf(a).receiveResult(pick.intent, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
        Ui.rows(rv, 4);
        // The list shrinks to the four class-2 rows, and the second wait covers the rebinding of
        // position 0.
        TestServer.idleUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("铣削加工", ((TextView) make.getView().findViewById(R.id.demand_TV)).getText().toString());
        assertEquals("齿轮箱体铣削", Ui.text(rv, 0, R.id.title_TV));
        assertEquals("铣削加工", Ui.text(rv, 0, R.id.className_TV));
        assertEquals("竞标中", Ui.text(rv, 0, R.id.progress_TV));

        // 设备服务: its rows open DetailMaintenanceActivity.
        pager.setCurrentItem(4);
        RecyclerView service = Ui.rows(Ui.list(page(first, 4), R.id.recyclerView_RV), 4);
        TestServer.idleUntil(() -> service.findViewHolderForAdapterPosition(0) != null);
        Ui.tap(service, 0);
        Intent detail = Ui.opened(a, DetailMaintenanceActivity.class);
        // 116 is a service demand, so it opens the maintenance detail screen.
        assertEquals("116", detail.getStringExtra("id"));
    }

    /** The pager's page at a position, once its view exists. */
    @Test
    public void bannersGoneOnARefreshKeepTheLinksOfThoseShown() throws Exception {
        StubServer server = TestServer.restart();
        MainHomeActivity a = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        First first = (First) a.getSupportFragmentManager().findFragmentById(R.id.main_FL);
        Fragment home = page(first, 0);
        RecyclerView rows = Ui.rows(Ui.list(home, R.id.recyclerView_RV), 10);
        // The banners are removed only after the first load, so only the refresh can see the empty
        // table.
        for (JsonObject banner : server.db().table("homeBanners")) server.db().remove("homeBanners", banner);
        PtrFrameLayout ptr = home.getView().findViewById(R.id.ptr);
        // 1 once the new pull has begun, 2 once it has completed
        final int[] pull = new int[1];
        ptr.addPtrUIHandler(new PtrUIHandler() {
            public void onUIReset(PtrFrameLayout frame) {}
            public void onUIRefreshPrepare(PtrFrameLayout frame) {}
            public void onUIRefreshBegin(PtrFrameLayout frame) { pull[0] = 1; }
            // A completion counts only after a begin seen here, so an earlier completion cannot
            // end the wait before this pull.
            public void onUIRefreshComplete(PtrFrameLayout frame) { if (pull[0] == 1) pull[0] = 2; }
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {}
        });
        Ui.settle(2000);
        ptr.autoRefresh();
        TestServer.idleUntil(() -> pull[0] == 2);
        Ui.rows(rows, 10);
        PagerGalleryView gallery = home.getView().findViewById(R.id.ad_GV);
        // The server has no banners now, yet the banner still shown has to keep its link, which
        // HtmlActivity receives as a non-null url.
        gallery.getChildAt(gallery.getChildCount() - 1).performClick();
        assertTrue(Ui.opened(a, HtmlActivity.class).getStringExtra("url") != null);
    }

    private static Fragment page(First first, int position) throws Exception {
        Fragment f = ((First.MyPagerAdapter) ((ViewPager) first.getView().findViewById(R.id.pager)).getAdapter()).getItem(position);
        // getItem returns the adapter's fragment for the position. The wait keeps callers from
        // reading a null view.
        TestServer.idleUntil(() -> f.getView() != null);
        return f;
    }
}
