/*
 * Drives the order screens under Robolectric against TestServer, while a ShopApi session for the
 * same member creates orders and reads their server state behind the screens. setUp restarts the
 * server, so each test starts from the seeded orders 1 to 6, and the first order a test creates
 * gets id 7, which the tests then address directly. Screen actions are followed by
 * TestServer.idleUntil polls on shown, which waits for a row count, a finished load and a finished
 * layout before rows are read by child index. scrollToEnd stands in for the end-of-list scroll
 * that asks for the next page.
 */
package com.teldetix.chain.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldetix.chain.DetailOrderActivity;
import com.teldetix.chain.OrderListActivity;
import com.teldetix.chain.OrderMangerActivity;
import com.teldetix.chain.PayTypeActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;
import com.teldetix.chain.util.EvaluateDialog;
import com.teldetix.chain.util.PayMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job: the member's orders by status, their row actions, and an order's details paid again. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrdersTest {

    /**
     * Session of the member the app shows, so orders made through it appear in the app's lists;
     * test one cancels such an order on screen.
     */
    private ShopApi api;

    @Before
    public void setUp() throws Exception {
        // Restarting resets seeded orders, stock and ids, and the two-row 待收货 count and the id "7"
        // below depend on that.
        TestServer.restart();
        api = new ShopApi(TestServer.login("13800000001"));
    }

    @Test
    public void receivesEvaluatesAndCancelsFromTheTabs() throws Exception {
        OrderMangerActivity manager = Robolectric.buildActivity(OrderMangerActivity.class).setup().get();
        // Robolectric only records the started intent, so the list screen is built from it by
        // hand.
        manager.findViewById(R.id.bid_RL).performClick();
        Intent open = shadowOf(manager).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), open.getComponent().getClassName());
        final OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class, open).setup().get();
        final ListView rows = a.findViewById(R.id.listView_LV);

        // 待收货 holds the seeded orders 5 and 4; receiving order 5 moves the list to 待评价
        a.progress3_TV.performClick();
        // The two rows are seeded orders 5 and 4, with 5 on top.
        TestServer.idleUntil(() -> shown(a, rows, 2));
        assertEquals("202405181630000005", text(rows, 0, R.id.orderNO_TV));
        assertEquals("确认收货", text(rows, 0, R.id.status_TV));
        rows.getChildAt(0).findViewById(R.id.status_TV).performClick();
        // Receiving order 5 adds it to the already received orders 2 and 3, hence three rows.
        TestServer.idleUntil(() -> shown(a, rows, 3));
        assertEquals("202405181630000005", text(rows, 0, R.id.orderNO_TV));

        // On a 待评价 row the same status button now opens an EvaluateDialog instead of receiving.
        rows.getChildAt(0).findViewById(R.id.status_TV).performClick();
        EvaluateDialog dialog = (EvaluateDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pl_ET)).setText("切断刀很好用");
        dialog.findViewById(R.id.yes_BT).performClick();
        // Two rows with order 5 first: evaluated, it joins seeded order 1 among finished orders,
        // and finished rows hide the status button.
        TestServer.idleUntil(() -> shown(a, rows, 2) && text(rows, 0, R.id.orderNO_TV).equals("202405181630000005"));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.status_TV).getVisibility());

        // an unpaid order is cancelled from 待付款
        api.post("/api/shop/add_cart", "skuId", "102", "num", "1");
        api.post("/api/shop/order/create", "skuIds", "102", "addressId", "1");
        a.progress1_TV.performClick();
        // Only order 7 is unpaid, because seeded order 6 is already paid.
        TestServer.idleUntil(() -> shown(a, rows, 1));
        rows.getChildAt(0).findViewById(R.id.cancel_TV).performClick();
        TestServer.idleUntil(() -> shown(a, rows, 0));
        // Besides leaving the list, the order must read status "6" on the server.
        assertEquals("6", api.post("/api/member/order/shop/details", "id", "7").getAsJsonObject("data").get("status").getAsString());
    }

    @Test
    public void detailsShowAnOrderAndPayItAgain() throws Exception {
        // Two of sku 140 at 168.00 each give the 336.00 awaited below.
        api.post("/api/shop/add_cart", "skuId", "140", "num", "2");
        api.post("/api/shop/order/create", "skuIds", "140", "addressId", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailOrderActivity.class)
                .putExtra("id", "7").putExtra("status", "1");
        final DetailOrderActivity a = Robolectric.buildActivity(DetailOrderActivity.class, intent).setup().get();
        TestServer.idleUntil(() -> text(a, R.id.orderPrice_TV).equals("需付款：￥336.00"));
        assertEquals("待付款", text(a, R.id.status_TV));
        // A fresh unpaid order reports the full 30 minutes.
        assertEquals("剩余30分钟", text(a, R.id.countdown_TV));
        assertEquals(18, text(a, R.id.orderNo_TV).length());

        a.findViewById(R.id.pay_TV).performClick();
        Intent payType = shadowOf(a).getNextStartedActivity();
        assertEquals(PayTypeActivity.class.getName(), payType.getComponent().getClassName());
        // PayTypeActivity is not run; its OK result is handed back with no data, and the test
        // waits only until a PayMessage dialog is showing, not for its content.
        shadowOf(a).receiveResult(payType, Activity.RESULT_OK, null);
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PayMessage && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTabTappedWhileAnotherLoadsShowsOnlyItsOwnOrders() throws Exception {
        final OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        final ListView rows = a.findViewById(R.id.listView_LV);
        // Waits for the list's first load to end, with 300 ms on Robolectric's clock and no
        // request pending, before tapping tabs.
        final long loaded = SystemClock.uptimeMillis() + 300;
        TestServer.idleUntil(() -> SystemClock.uptimeMillis() > loaded && !a.isloading);
        // 待收货 holds two orders, 待付款 none
        a.progress3_TV.performClick();
        a.progress1_TV.performClick();
        TestServer.idleUntil(() -> shown(a, rows, 0));
        // A 500 ms real-time wait gives a late 待收货 reply time to land; the list must stay empty,
        // so a reply for a tab no longer chosen has to be dropped.
        final long end = System.currentTimeMillis() + 500;
        TestServer.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, rows.getCount());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        // Eleven orders of one sku 102 each: the first page holds ten, so the eleventh needs page
        // two.
        for (int n = 0; n < 11; n++) {
            api.post("/api/shop/add_cart", "skuId", "102", "num", "1");
            api.post("/api/shop/order/create", "skuIds", "102", "addressId", "1");
        }
        final OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        final ListView rows = a.findViewById(R.id.listView_LV);
        TestServer.idleUntil(() -> shown(a, rows, 10));
        // the member has logged in elsewhere, so the next page is refused; back here, it comes
        TestServer.post("/api/member/login", TestServer.form("mobilephone", "13800000001", "password", "123456"));
        scrollToEnd(rows);
        TestServer.idleUntil(() -> !a.isloading && ShadowToast.getTextOfLatestToast() != null);
        // TestServer.login restores the app's session; the same scroll must now fetch the page
        // that failed, bringing the count to 11.
        TestServer.login("13800000001");
        scrollToEnd(rows);
        TestServer.idleUntil(() -> shown(a, rows, 11));
    }

    /** What the list tells its scroll listener when a scroll stops with the last row shown. */
    private static void scrollToEnd(ListView rows) {
        // The activity's listener is read from AbsListView's private mOnScrollListener, since
        // Robolectric does no real scrolling; onScroll reports the last row as the only visible
        // one, then the idle state follows.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(rows, "mOnScrollListener");
        listener.onScroll(rows, rows.getCount() - 1, 1, rows.getCount());
        listener.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The list shows n orders, laid out, with no request pending. */
    private static boolean shown(OrderListActivity a, ListView rows, int n) {
        // Until layout has run, getChildAt could still hold rows from the previous data.
        return rows.getCount() == n && !a.isloading && !rows.isLayoutRequested();
    }

    private static String text(ListView rows, int row, int id) {
        // row is an index among laid-out children, not an adapter position.
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
