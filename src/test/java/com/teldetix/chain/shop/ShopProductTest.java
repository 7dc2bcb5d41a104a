/*
 * Opens product 1's detail screen and walks its parameter, spec and cart flows: each activity it
 * starts is caught with started, built by hand from the recorded intent, and its result fed back
 * with receiveResult. The cart is then checked on the server through ShopApi, and the detail and
 * evaluation tabs are polled until their views exist. The second test feeds SpecBean a spec reply
 * directly, with no screens.
 */
package com.teldetix.chain.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teldetix.chain.DetailProductActivity;
import com.teldetix.chain.ParamDialogActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.ShopCartListActivity;
import com.teldetix.chain.SpecDialogActivity;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import com.teldetix.chain.response.SpecBean;

/** Job: a product's three tabs, its parameters and spec choice, and adding the chosen sku to the cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopProductTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    @Test
    public void showsTheTabsChoosesASpecAndAddsToCart() throws Exception {
        // Adding to the cart needs a logged-in member, and the session reads the cart back
        // afterwards.
        ShopApi api = new ShopApi(TestServer.login("13800000001"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailProductActivity.class).putExtra("id", "1");
        final DetailProductActivity a = Robolectric.buildActivity(DetailProductActivity.class, intent).setup().get();
        // Product 1 starts at 36.00; the spec choice below adds 4.00 and 6.00.
        TestServer.idleUntil(() -> text(a, R.id.price_TV).equals("￥36.00元"));
        assertEquals("硬质合金外圆车刀", text(a, R.id.title_TV));
        assertEquals("评论（12）", text(a, R.id.evaluates_TV));

        a.findViewById(R.id.param_RL).performClick();
        Intent params = started(a);
        assertEquals(ParamDialogActivity.class.getName(), params.getComponent().getClassName());
        ParamDialogActivity paramDialog = Robolectric.buildActivity(ParamDialogActivity.class, params).setup().get();
        assertEquals(3, paramDialog.param_RV.getAdapter().getItemCount());

        // YG8 (+4.00) with a 20mm shank (+6.00), two of them
        a.findViewById(R.id.sku_RL).performClick();
        Intent spec = started(a);
        final SpecDialogActivity dialog = Robolectric.buildActivity(SpecDialogActivity.class, spec).setup().get();
        final LinearLayout groups = dialog.findViewById(R.id.area_LL);
        // The grids fill in only after the spec reply arrives, so the wait is for the second
        // group's second value to have a holder.
        TestServer.idleUntil(() -> value(groups, 1, 1) != null);
        value(groups, 0, 1).performClick();
        value(groups, 1, 1).performClick();
        // 36.00 + 4.00 + 6.00 = 46.00.
        assertEquals("￥46.00元", text(dialog, R.id.price_TV));
        dialog.findViewById(R.id.add_TV).performClick();
        assertEquals("2", ((EditText) dialog.findViewById(R.id.amount_ET)).getText().toString());
        // an emptied field counts as one
        ((EditText) dialog.findViewById(R.id.amount_ET)).setText("");
        // From an emptied field, add gives 2, the same as from 1.
        dialog.findViewById(R.id.add_TV).performClick();
        assertEquals("2", ((EditText) dialog.findViewById(R.id.amount_ET)).getText().toString());
        dialog.findViewById(R.id.sure_TV).performClick();
        // Robolectric passes no results between activities built apart, so the dialog's result
        // intent is handed to the product screen by hand.
        shadowOf(a).receiveResult(spec, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertEquals("￥46.00元", text(a, R.id.price_TV));

        a.findViewById(R.id.addcart_TV).performClick();
        assertEquals(ShopCartListActivity.class.getName(), started(a).getComponent().getClassName());
        JsonArray cart = api.post("/api/shop/cart").getAsJsonArray("data");
        JsonObject line = cart.get(0).getAsJsonObject();
        // The line names both chosen values and keeps the amount 2, so the chosen sku and count
        // reached the server.
        assertEquals("YG8 20mm", line.get("skuTitle").getAsString());
        assertEquals("2", line.get("num").getAsString());

        a.findViewById(R.id.detail_TV).performClick();
        // The web view exists only once the detail tab is shown, and its HTML arrives through
        // loadDataWithBaseURL.
        TestServer.idleUntil(() -> a.findViewById(R.id.webview) != null
                && shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("株洲钻石"));

        // the first page of the twelve evaluations
        a.findViewById(R.id.pl_TV).performClick();
        // Of the 12 evaluations, the first page shows 10; once the tab loads, the label's brackets
        // change form, as asserted below.
        TestServer.idleUntil(() -> a.findViewById(R.id.recyclerView_RV) != null
                && ((RecyclerView) a.findViewById(R.id.recyclerView_RV)).getAdapter().getItemCount() == 10);
        assertEquals("评论(12)", text(a, R.id.evaluates_TV));
    }

    @Test
    public void aSpecGroupWithNoValuesOffersNone() {
        SpecBean spec = new SpecBean();
        spec.formJson("{\"sc\":\"200\",\"msg\":\"\",\"data\":{\"specs\":["
                + "{\"id\":\"1\",\"name\":\"材质\",\"children\":[{\"id\":\"11\",\"value\":\"YG8\"}]},"
                + "{\"id\":\"2\",\"name\":\"柄径\",\"children\":[]}],\"skus\":[]}}");
        assertEquals(1, spec.map.get("材质").size());
        // The empty group still gets an entry holding an empty list; without one, get would return
        // null and this line would throw.
        assertEquals(0, spec.map.get("柄径").size());
    }

    private static Intent started(final Activity a) throws Exception {
        // The start can follow asynchronous work, so this waits with peek, which leaves the intent
        // in place, then takes it with get; each call consumes one started activity.
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The view of a spec value: group row, then value, in the dialog's grids. */
    private static View value(LinearLayout groups, int group, int position) {
        // Returns null until the group row and the value's holder both exist, which lets callers
        // poll with it; findViewHolderForAdapterPosition gives null for a position that is not
        // laid out.
        if (groups.getChildCount() <= group) return null;
        RecyclerView grid = groups.getChildAt(group).findViewById(R.id.recyclerView_RV);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
