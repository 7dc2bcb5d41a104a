/*
 * Checks FillOrder2Activity with a buyer logged in through the app's stored session. One test
 * orders product 1 with the buyer's default address and leaves the order unpaid. The other checks
 * that an order screen whose product failed to load does not open the address picker.
 */
package com.teldetix.chain.second;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.teldetix.chain.FillOrder2Activity;
import com.teldetix.chain.PayTypeActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    @Test
    public void ordersWithTheDefaultAddressAndFindsItUnpaid() throws Exception {
        // buyer holds the userId and token pairs, so the test can query the server directly as the
        // same member later.
        String[] buyer = Api.login("13800000003");
        FillOrder2Activity f = Robolectric.buildActivity(FillOrder2Activity.class, new Intent().putExtra("id", "1")).setup().get();
        View v = f.getWindow().getDecorView();
        // The name field fills only once the default address arrives, so the wait keys on it
        // before the address and total are read.
        TestServer.idleUntil(() -> Ui.text(v, R.id.name_TV).equals("李师傅"));
        assertEquals("江苏省苏州市吴中区木渎镇金山路66号", Ui.text(v, R.id.address_TV));
        assertEquals("合计：￥12800.00", Ui.text(v, R.id.allPrice_TV));

        f.findViewById(R.id.tojiesuan_TV).performClick();
        // The order request must have finished (isloading false) before the payment screen is
        // answered as a result.
        TestServer.idleUntil(() -> !f.isloading);
        Ui.forResult(f, PayTypeActivity.class, s -> s.findViewById(R.id.pay_TV).performClick());
        // The payment stand-in answers unpaid; "已完成支付" asks the server, which says so too.
        TestServer.idleUntil(() -> Ui.dialog() != null && Ui.dialog().isShowing() && Ui.dialog().findViewById(R.id.no) != null);
        // Pressing the dialog's no button leads to the failure toast awaited below.
        Ui.dialog().findViewById(R.id.no).performClick();
        TestServer.idleUntil(() -> "支付失败，请重新支付！".equals(ShadowToast.getTextOfLatestToast()));
        // Status "1" is the list where the new unpaid order must sit: exactly one entry, the lathe
        // ordered above.
        JsonObject list = Api.ok("/api/member/order/second/list", buyer, "status", "1");
        assertEquals(1, list.getAsJsonArray("content").size());
        assertEquals("二手CA6140卧式车床", list.getAsJsonArray("content").get(0).getAsJsonObject().get("productTitle").getAsString());
    }

    @Test
    public void anOrderThatDidNotLoadOpensNoAddresses() throws Exception {
        Api.login("13800000003");
        // Product id "999" is not in the server's data, so loading fails and a toast shows.
        FillOrder2Activity f = Robolectric.buildActivity(FillOrder2Activity.class, new Intent().putExtra("id", "999")).setup().get();
        TestServer.idleUntil(() -> !f.isloading && ShadowToast.getTextOfLatestToast() != null);
        f.findViewById(R.id.adress_LL).performClick();
        // No started activity means the tap on the address row was ignored.
        assertEquals(null, shadowOf(f).getNextStartedActivity());
    }
}
