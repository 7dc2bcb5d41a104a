/*
 * Covers FBProductMangerActivity, the seller's list of their own second-hand products, with one
 * tab per status. setUp logs seller 13800000002 in, builds the screen and waits for its first
 * load, so each test starts from a settled list. The tests take a product down and put it back
 * under review, and ship a sold product. They then edit its express details through
 * EditWLinfoActivity, and switch tabs quickly to check that a late answer does not mix rows.
 */
package com.teldetix.chain.second;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.teldetix.chain.EditWLinfoActivity;
import com.teldetix.chain.FBEditHXProductActivity;
import com.teldetix.chain.FBProductMangerActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {

    /**
     * Rebuilt in setUp after each server restart, so no state carries from one test to the next.
     */
    private FBProductMangerActivity m;
    private RecyclerView rv;
    /**
     * userId and token pairs for calling the server as the seller outside the screen.
     */
    private String[] seller;

    @Before
    public void setUp() throws Exception {
        TestServer.restart();
        seller = Api.login("13800000002");
        m = Robolectric.buildActivity(FBProductMangerActivity.class).setup().get();
        rv = m.findViewById(R.id.recyclerView_RV);
        Ui.loaded(m);
    }

    @Test
    public void takesDownPutsBackUnderReviewAndOpensTheEditor() throws Exception {
        // progress2_TV is the on-sale tab, holding 8 rows for this seller.
        m.findViewById(R.id.progress2_TV).performClick();
        Ui.waitRows(rv, 8);
        assertEquals("仪表车床CJ0625", Ui.text(Ui.row(rv, 0), R.id.title_TV));
        Ui.row(rv, 0).findViewById(R.id.down_TV).performClick();
        // Taken down: the screen moves to its tab, beside the one taken down before.
        Ui.waitRows(rv, 2);
        assertEquals("已下架", Ui.text(Ui.row(rv, 0), R.id.statusName_TV));
        assertEquals("上架", Ui.text(Ui.row(rv, 0), R.id.down_TV));
        // back on 出售中, rows bound in the views of those taken down read 下架 again
        m.findViewById(R.id.progress2_TV).performClick();
        Ui.waitRows(rv, 7);
        assertEquals("下架", Ui.text(Ui.row(rv, 0), R.id.down_TV));
        // On the taken-down tab, the first row's button puts that product back; this sends it to
        // review, leaving one row on the tab.
        m.findViewById(R.id.progress3_TV).performClick();
        Ui.waitRows(rv, 2);
        Ui.row(rv, 0).findViewById(R.id.down_TV).performClick();
        Ui.waitRows(rv, 1);
        assertEquals("审核中", Ui.text(Ui.row(rv, 0), R.id.statusName_TV));
        Ui.row(rv, 0).findViewById(R.id.edit_TV).performClick();
        // The product now under review is id "8", which the edit button hands to the editor.
        assertEquals("8", Ui.started(m, FBEditHXProductActivity.class).getStringExtra("id"));
    }

    @Test
    public void shipsASoldProductAndEditsItsExpress() throws Exception {
        // progress4_TV is the sold tab, with two rows.
        m.findViewById(R.id.progress4_TV).performClick();
        Ui.waitRows(rv, 2);
        // The second one is shipped already.
        assertEquals(View.GONE, Ui.row(rv, 1).findViewById(R.id.down_TV).getVisibility());
        assertEquals("发货", Ui.text(Ui.row(rv, 0), R.id.down_TV));
        Ui.row(rv, 0).findViewById(R.id.down_TV).performClick();
        // The express screen is answered as a result; it must first show the ship label 确定已经发货
        // before the company and number are entered.
        Ui.forResult(m, EditWLinfoActivity.class, s -> {
            TestServer.idleUntil(() -> Ui.text(s.getWindow().getDecorView(), R.id.sure_TV).equals("确定已经发货"));
            ((EditText) s.findViewById(R.id.expressCompany_ET)).setText("中通快递");
            ((EditText) s.findViewById(R.id.expressNo_ET)).setText("ZT100200300");
            s.findViewById(R.id.sure_TV).performClick();
        });
        // The list reloads: nothing left to ship.
        TestServer.idleUntil(() -> rv.getAdapter().getItemCount() == 2 && Ui.row(rv, 0).findViewById(R.id.down_TV).getVisibility() == View.GONE);

        // Order "13" reopened now shows the edit label and the saved number, which is then changed
        // to ZT999.
        EditWLinfoActivity e = Ui.open(EditWLinfoActivity.class, new android.content.Intent().putExtra("id", "13"));
        View v = e.getWindow().getDecorView();
        TestServer.idleUntil(() -> Ui.text(v, R.id.sure_TV).equals("编辑发货信息"));
        assertEquals("ZT100200300", Ui.text(v, R.id.expressNo_ET));
        ((EditText) e.findViewById(R.id.expressNo_ET)).setText("ZT999");
        e.findViewById(R.id.sure_TV).performClick();
        TestServer.idleUntil(e::isFinishing);
        JsonObject w = Api.ok("/api/second/get_express", seller, "id", "13");
        assertEquals("中通快递", w.get("expressCompany").getAsString());
        assertEquals("ZT999", w.get("expressNo").getAsString());
        // The buyer's view of order 1 must read 待收货 after shipping; Api.session logs the buyer in
        // without touching the app's stored seller.
        assertEquals("待收货", Api.ok("/api/member/order/second/details", Api.session("13800000003"), "id", "1").get("statusName").getAsString());
    }

    @Test
    public void aTabTappedWhileAnotherLoadsShowsOnlyItsOwnRows() throws Exception {
        // The taps come back to back, so the on-sale request is still pending when the taken-down
        // tab asks for its rows.
        m.findViewById(R.id.progress2_TV).performClick();
        m.findViewById(R.id.progress3_TV).performClick();
        Ui.waitRows(rv, 1);
        // Once loading has ended again, the late on-sale answer has had its chance to land, and
        // the count must still be 1.
        Ui.loaded(m);
        assertEquals(1, rv.getAdapter().getItemCount());
    }
}
