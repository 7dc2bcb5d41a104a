/*
 * Drives the second-hand buyer's path through the order list and order detail screens against a
 * freshly restarted test server. A buyer logged in through Api creates an order, and the list
 * shows it unpaid. Its detail screen is then opened from the intent the list started, and payment
 * runs through PayTypeActivity and a dialog answered "no". Back on the same list activity the test
 * cancels the order, switches tabs and confirms a receipt, then checks the server's record of
 * order 2.
 */
package com.teldetix.chain.second;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teldetix.chain.DetailOrder2Activity;
import com.teldetix.chain.OrderList2Activity;
import com.teldetix.chain.PayTypeActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    @Before
    public void setUp() {
        // Each test starts from the server's starting data, so the ids, prices and titles asserted
        // below are fixed.
        TestServer.restart();
    }

    @Test
    public void paysAgainCancelsAndConfirmsReceipt() throws Exception {
        String[] buyer = Api.login("13800000003");
        // Creates the order over the API before the list screen exists, so the screen's first load
        // already holds it as its only row.
        Api.ok("/api/second/order/create", buyer, "id", "2", "addressId", "301");
        OrderList2Activity o = Robolectric.buildActivity(OrderList2Activity.class).setup().get();
        RecyclerView rv = o.findViewById(R.id.recyclerView_RV);
        Ui.waitRows(rv, 1);
        assertEquals("去支付", Ui.text(Ui.row(rv, 0), R.id.status_TV));
        // The status label is also the row's action button: while unpaid, a tap opens the order's
        // detail screen.
        Ui.row(rv, 0).findViewById(R.id.status_TV).performClick();

        // Robolectric starts nothing by itself: the detail screen is built from the intent the
        // list recorded, which Ui.started also checks is for DetailOrder2Activity.
        DetailOrder2Activity d = Ui.open(DetailOrder2Activity.class, Ui.started(o, DetailOrder2Activity.class));
        View v = d.getWindow().getDecorView();
        // The detail is loaded asynchronously, so the countdown and price are only read once the
        // status shows 待付款.
        TestServer.idleUntil(() -> Ui.text(v, R.id.status_TV).equals("待付款"));
        assertTrue(Ui.text(v, R.id.countdown_TV).startsWith("剩余"));
        assertEquals("需付款：￥9800.00", Ui.text(v, R.id.orderPrice_TV));
        d.findViewById(R.id.pay_TV).performClick();
        // forResult builds PayTypeActivity, taps its pay button and hands that screen's result
        // back to the detail screen.
        Ui.forResult(d, PayTypeActivity.class, s -> s.findViewById(R.id.pay_TV).performClick());
        // The question dialog appears only after queued work runs, so the wait checks it exists,
        // shows and has its "no" button.
        TestServer.idleUntil(() -> Ui.dialog() != null && Ui.dialog().isShowing() && Ui.dialog().findViewById(R.id.no) != null);
        Ui.dialog().findViewById(R.id.no).performClick();
        TestServer.idleUntil(() -> !d.isloading);
        assertEquals(View.VISIBLE, d.findViewById(R.id.add_LL).getVisibility());

        // The list activity is still live, and its row still offers cancel; the wait for zero rows
        // is the sign the cancel reached the server and the list reloaded.
        Ui.row(rv, 0).findViewById(R.id.cancel_TV).performClick();
        Ui.waitRows(rv, 0);
        o.findViewById(R.id.progress6_TV).performClick();
        Ui.waitRows(rv, 1);
        o.findViewById(R.id.progress3_TV).performClick();
        Ui.waitRows(rv, 1);
        // This tab's only row offers 确认收货, and tapping it confirms receipt.
        assertEquals("确认收货", Ui.text(Ui.row(rv, 0), R.id.status_TV));
        Ui.row(rv, 0).findViewById(R.id.status_TV).performClick();
        // Received: the screen moves to the finished tab, where it is.
        TestServer.idleUntil(() -> rv.getAdapter().getItemCount() == 1 && Ui.row(rv, 0).findViewById(R.id.status_TV).getVisibility() == View.GONE);
        assertEquals("变频器7.5kW", Ui.text(Ui.row(rv, 0), R.id.productTitle_TV));
        // The server, not only the screen, must now report the order as 已完成.
        assertEquals("已完成", Api.ok("/api/member/order/second/details", buyer, "id", "2").get("statusName").getAsString());
    }
}
