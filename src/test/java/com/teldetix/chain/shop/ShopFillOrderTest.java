/*
 * Tests ordering from the cart with member 1's cart preset to 102 × 2 and 140 × 1. orderAndPay
 * loads FillOrderActivity for both skus and swaps in the second address from AddressListActivity.
 * It then creates the order, runs PayTypeActivity and stops at the PayMessage dialog. The tests
 * then answer that dialog, change the server's data directly, or open the screen for a member with
 * no default address.
 */
package com.teldetix.chain.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teldetix.chain.AddressListActivity;
import com.teldetix.chain.FillOrderActivity;
import com.teldetix.chain.PaySucessActivity;
import com.teldetix.chain.PayTypeActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;
import com.teldetix.chain.util.PayMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job: filling an order from the cart, choosing its address, creating it once and paying it. */
@RunWith(RobolectricTestRunner.class)
public class ShopFillOrderTest {

    /**
     * Kept so tests can edit the server's stored orders and addresses directly.
     */
    private StubServer server;
    private ShopApi api;

    @Before
    public void setUp() throws Exception {
        server = TestServer.restart();
        // Built from the app's login so the screens and these calls share one session.
        api = new ShopApi(TestServer.login("13800000001"));
        // 2 × 42 + 168 gives the 252.00 total that orderAndPay waits for.
        api.post("/api/shop/add_cart", "skuId", "102", "num", "2");
        api.post("/api/shop/add_cart", "skuId", "140", "num", "1");
    }

    @Test
    public void paymentAnsweredUnpaidLeavesTheOrderUnpaid() throws Exception {
        orderAndPay();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        // Answering "no" while the order is still unpaid shows the retry toast.
        TestServer.idleUntil(() -> "支付失败，请重新支付！".equals(ShadowToast.getTextOfLatestToast()));
        // The new order gets id 7 on this data; it stays unpaid, keeps the chosen address, and has
        // emptied the cart.
        JsonObject order = api.post("/api/member/order/shop/details", "id", "7").getAsJsonObject("data");
        assertEquals("1", order.get("status").getAsString());
        assertEquals("江苏省苏州市吴中区木渎镇金枫路216号 苏州工厂", order.get("receiverAddress").getAsString());
        assertEquals(0, api.post("/api/shop/cart").getAsJsonArray("data").size());
    }

    @Test
    public void anOrderPaidInTheServersDataShowsPaySucess() throws Exception {
        final FillOrderActivity a = orderAndPay();
        // What Alipay's notice would do; the payment stand-in itself never pays.
        server.db().find("shopOrders", "7").addProperty("status", "2");
        // After the stored status is set to 2, the same "no" answer leads to PaySucessActivity,
        // with the status passed on.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(PaySucessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("2", done.getStringExtra("status"));
    }

    @Test
    public void anOrderWithNoAddressOrNotLoadedIsNotCreated() throws Exception {
        ShopApi other = new ShopApi(TestServer.login("13800000003"));
        // Clearing isDefault on 301 leaves member 3 without a default address.
        server.db().find("addresses", "301").addProperty("isDefault", "0");
        other.post("/api/shop/add_cart", "skuId", "102", "num", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FillOrderActivity.class).putExtra("skuIds", "102");
        final FillOrderActivity a = Robolectric.buildActivity(FillOrderActivity.class, intent).setup().get();
        // One 102 costs 42.00.
        TestServer.idleUntil(() -> text(a, R.id.total_TV).equals("￥42.00"));
        assertEquals("请选择默认收货地址", text(a, R.id.adressTip_TV));
        // Checkout is refused with a toast, and no unpaid order reaches the server.
        a.findViewById(R.id.tojiesuan_TV).performClick();
        assertEquals("请选择默认收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(0, other.post("/api/member/order/shop/list", "page", "1", "size", "10", "status", "1")
                .getAsJsonObject("data").getAsJsonArray("content").size());

        // a sku that is not in the cart: the order never loads, and a tap on the address does nothing
        intent.putExtra("skuIds", "999");
        final FillOrderActivity b = Robolectric.buildActivity(FillOrderActivity.class, intent).setup().get();
        TestServer.idleUntil(() -> !b.isloading);
        b.findViewById(R.id.adress_LL).performClick();
        assertEquals(null, shadowOf(b).getNextStartedActivity());
    }

    /**
     * Fills the order with the second address, creates it, pays through PayTypeActivity and the
     * Alipay stand-in, up to the PayMessage dialog that asks whether the payment was made.
     */
    private FillOrderActivity orderAndPay() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FillOrderActivity.class).putExtra("skuIds", "102,140");
        final FillOrderActivity a = Robolectric.buildActivity(FillOrderActivity.class, intent).setup().get();
        // The order is loaded asynchronously; the default address shows first.
        TestServer.idleUntil(() -> text(a, R.id.total_TV).equals("￥252.00"));
        assertEquals("浙江省杭州市余杭区文一西路998号", text(a, R.id.address_TV));

        a.findViewById(R.id.adress_LL).performClick();
        Intent choose = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressListActivity.class.getName(), choose.getComponent().getClassName());
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, choose).setup().get();
        final RecyclerView rv = list.findViewById(R.id.recyclerView_RV);
        TestServer.idleUntil(() -> rv.findViewHolderForAdapterPosition(1) != null);
        // The second row of the address list is chosen, and its result intent is passed back to
        // the order screen.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("江苏省苏州市吴中区木渎镇金枫路216号 苏州工厂", text(a, R.id.address_TV));

        a.findViewById(R.id.tojiesuan_TV).performClick();
        // Creating the order is asynchronous; PayTypeActivity starts only once the server answers.
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent payType = shadowOf(a).getNextStartedActivity();
        PayTypeActivity type = Robolectric.buildActivity(PayTypeActivity.class, payType).setup().get();
        type.findViewById(R.id.pay_TV).performClick();
        // Only the result code goes back; the data is null.
        shadowOf(a).receiveResult(payType, shadowOf(type).getResultCode(), null);
        // Waits until the shown dialog is the PayMessage question.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PayMessage && ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
