/*
 * Checks the cart screen against the server. Two skus are put in the cart over the API as the
 * member the app is logged in as. The screen loads them and its total, and one quantity is raised.
 * Lines are then deleted by a long press and a confirming dialog, and checkout's FillOrderActivity
 * intent carries the skus left.
 */
package com.teldetix.chain.shop;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.teldetix.chain.FillOrderActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.ShopCartListActivity;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job: the cart's lines and total, quantity changes, deletion and checkout. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    @Test
    public void changesDeletesAndChecksOut() throws Exception {
        // ShopApi is built from the app's own login, since a second login would end the token the
        // screen uses.
        ShopApi api = new ShopApi(TestServer.login("13800000003"));
        api.post("/api/shop/add_cart", "skuId", "102", "num", "1");
        api.post("/api/shop/add_cart", "skuId", "140", "num", "1");
        final ShopCartListActivity a = Robolectric.buildActivity(ShopCartListActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.recyclerView_RV);
        final TextView total = a.findViewById(R.id.allPrice_TV);
        // Sku 102 costs 42 and sku 140 costs 168, so the total is 210.0.
        TestServer.idleUntil(() -> total.getText().toString().equals("合计：￥210.0") && rv.findViewHolderForAdapterPosition(1) != null);

        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_TV).performClick();
        final TextView num = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.num_TV);
        // The plus button saves the new quantity on the server as well as in the row.
        TestServer.idleUntil(() -> num.getText().toString().equals("2"));
        assertEquals("2", api.post("/api/shop/cart").getAsJsonArray("data").get(0).getAsJsonObject().get("num").getAsString());
        // a row bound again keeps the new quantity
        rv.getAdapter().notifyItemChanged(0);
        // Waits for the rebind to finish before the row is read again.
        TestServer.idleUntil(() -> !rv.isLayoutRequested() && rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("2", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.num_TV)).getText().toString());

        // a long press asks, then the line goes and the total follows
        rv.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_BT).performClick();
        // With only 102 × 2 left, the total becomes 84.0.
        TestServer.idleUntil(() -> rv.getAdapter().getItemCount() == 1 && total.getText().toString().equals("合计：￥84.0"));

        a.findViewById(R.id.tojiesuan_TV).performClick();
        Intent fill = shadowOf(a).getNextStartedActivity();
        assertEquals(FillOrderActivity.class.getName(), fill.getComponent().getClassName());
        // Checkout passes the remaining sku ids in "skuIds".
        assertEquals("102", fill.getStringExtra("skuIds"));

        // once the last line is deleted, checkout carries no sku
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_BT).performClick();
        TestServer.idleUntil(() -> rv.getAdapter().getItemCount() == 0 && !a.isloading);
        a.findViewById(R.id.tojiesuan_TV).performClick();
        // With the cart empty, checkout still starts an activity, but without "skuIds".
        assertEquals(null, shadowOf(a).getNextStartedActivity().getStringExtra("skuIds"));
    }
}
