/*
 * Runs the demand detail screens and the bid list against the stub server. A company member opens
 * a demand, bids through the bid dialogs and lands on its bid list. The publisher then sees the
 * bidder and confirms it, and a reopened screen shows the win. The last test switches the bid
 * list's tabs in quick succession and checks that only the later tab's rows remain. The server is
 * restarted before each test, and each test logs in with TestServer.login before opening screens.
 */
package com.teldetix.chain.demand;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.teldetix.chain.BDListActivity;
import com.teldetix.chain.BaseActivity;
import com.teldetix.chain.DetailMaintenanceActivity;
import com.teldetix.chain.DetailMakeActivity;
import com.teldetix.chain.DetailQYinfoActivity;
import com.teldetix.chain.FullScreenImgsActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;
import com.teldetix.chain.second.Api;
import com.teldetix.chain.second.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** A demand's details with its bidders: another member bids, the publisher confirms the winner. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    /**
     * Opens a detail screen with id and isGone extras and returns once the title is filled in,
     * which marks the demand as loaded; a null isGone leaves the bid button in place.
     */
    private static <T extends BaseActivity> T details(Class<T> type, String id, String isGone) throws Exception {
        T a = Ui.open(type, new Intent().putExtra("id", id).putExtra("isGone", isGone));
        TestServer.idleUntil(() -> !text(a, R.id.title_TV).isEmpty());
        return a;
    }

    private static String text(BaseActivity a, int id) {
        // Reads through the decor view, so the lookup covers the screen's whole window.
        return Ui.text(a.getWindow().getDecorView(), id);
    }

    /** Bids through the bid dialog (an empty amount first) and follows the success dialog to the bid list. */
    private static Intent bid(BaseActivity a, String price) throws Exception {
        // The first attempt confirms with no amount and must only toast; the dialog is then opened
        // again for the real bid.
        a.findViewById(R.id.jj_TV).performClick();
        Ui.dialog().findViewById(R.id.yes_BT).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.jj_TV).performClick();
        ((EditText) Ui.dialog().findViewById(R.id.money_ET)).setText(price);
        Ui.dialog().findViewById(R.id.yes_BT).performClick();
        // The success dialog is a different dialog with a message view, so the wait checks for
        // that view, not just for a showing dialog.
        TestServer.idleUntil(() -> Ui.dialog().isShowing() && Ui.dialog().findViewById(R.id.message_TV) != null);
        assertEquals("恭喜你，已竞标成功！", Ui.text(Ui.dialog().getWindow().getDecorView(), R.id.message_TV));
        Ui.dialog().findViewById(R.id.yes_BT).performClick();
        Intent list = Ui.started(a, BDListActivity.class);
        // After a bid the app opens the bid list with progress "3", the tab that test three says
        // holds two demands.
        assertEquals("3", list.getStringExtra("progress"));
        return list;
    }

    @Test
    public void aCompanyBidsOnAMachiningDemandAndThePublisherConfirmsIt() throws Exception {
        TestServer.login("13800000002");
        DetailMakeActivity d = details(DetailMakeActivity.class, "108", null);
        assertEquals("支架零件铣削", text(d, R.id.title_TV));
        assertEquals("竞标中", text(d, R.id.progress_TV));
        assertEquals("8天", text(d, R.id.term_TV));
        assertEquals("已竞标企业(0)", text(d, R.id.num_TV));
        Ui.row((RecyclerView) d.findViewById(R.id.image_RV), 0).performClick();
        Intent full = Ui.started(d, FullScreenImgsActivity.class);
        // The full-screen viewer gets the first image path exactly as the server reports it, here
        // fetched with member 3's session.
        assertEquals(Api.ok("/api/demand/details", Api.session("13800000003"), "id", "108").getAsJsonArray("demandFile")
                .get(0).getAsJsonObject().get("path").getAsString(), full.getStringArrayListExtra("list").get(0));

        BDListActivity mine = Ui.open(BDListActivity.class, bid(d, "1500"));
        RecyclerView rows = mine.findViewById(R.id.recyclerView_RV);
        // It opens on 已中标, the two demands this company won; the new bid is 竞标中.
        Ui.waitRows(rows, 2);
        mine.findViewById(R.id.progress1_TV).performClick();
        Ui.waitRows(rows, 4);
        assertEquals("支架零件铣削", Ui.text(Ui.row(rows, 0), R.id.title_TV));

        // The publisher, from its own list (no bid button): the bidder, who opens its company page, and confirm.
        TestServer.login("13800000001");
        // isGone "0" is what the publisher's own list sends, and with it the bid button is hidden.
        DetailMakeActivity p = details(DetailMakeActivity.class, "108", "0");
        assertEquals(View.GONE, p.findViewById(R.id.jj_TV).getVisibility());
        View bidder = Ui.row((RecyclerView) p.findViewById(R.id.jbqy_RV), 0);
        assertEquals("精工机械有限公司", Ui.text(bidder, R.id.companyName_TV));
        assertEquals("￥1500", Ui.text(bidder, R.id.price_TV));
        assertEquals("未中标", Ui.text(bidder, R.id.status_TV));
        bidder.performClick();
        assertEquals("2", Ui.started(p, DetailQYinfoActivity.class).getStringExtra("id"));
        // The confirm sends the bidder's id, "2". Since this screen's load was the last details
        // request, the server awards demand 108 to that bidder.
        bidder.findViewById(R.id.confirm_TV).performClick();
        // Waiting for loading to end and for the row's confirm button to hide shows the screen
        // refreshed itself after the confirm.
        TestServer.idleUntil(() -> !p.isloading);
        TestServer.idleUntil(() -> Ui.row((RecyclerView) p.findViewById(R.id.jbqy_RV), 0).findViewById(R.id.confirm_TV).getVisibility() == View.GONE);

        // A fresh screen confirms the award is stored on the server, not only shown on the old
        // screen.
        DetailMakeActivity after = details(DetailMakeActivity.class, "108", "0");
        assertEquals("已中标", text(after, R.id.progress_TV));
        assertEquals("已中标", Ui.text(Ui.row((RecyclerView) after.findViewById(R.id.jbqy_RV), 0), R.id.status_TV));
    }

    @Test
    public void aCompanyBidsOnAServiceDemandAndSeesItsWin() throws Exception {
        TestServer.login("13800000002");
        DetailMaintenanceActivity d = details(DetailMaintenanceActivity.class, "116", null);
        assertEquals("冲床离合器更换", text(d, R.id.title_TV));
        assertEquals("扬力", text(d, R.id.brand_TV));
        assertEquals("机床维修", text(d, R.id.type_TV));
        bid(d, "800");

        String[] publisher = Api.session("13800000001");
        // The publisher opens 116 before confirming so that "2" is read as the bidder to award.
        Api.ok("/api/demand/details", publisher, "id", "116");
        Api.ok("/api/demand/confirm", publisher, "id", "2");
        DetailMaintenanceActivity won = details(DetailMaintenanceActivity.class, "116", null);
        assertEquals("已中标", text(won, R.id.progress_TV));
        View bidder = Ui.row((RecyclerView) won.findViewById(R.id.jbqy_RV), 0);
        assertEquals("￥800", Ui.text(bidder, R.id.price_TV));
        assertEquals("已中标", Ui.text(bidder, R.id.status_TV));
    }

    @Test
    public void aBidsTabTappedWhileAnotherLoadsShowsOnlyItsOwnRows() throws Exception {
        TestServer.login("13800000002");
        // Opening on progress "3" shows the won tab; test one shows that tab holds two rows here.
        BDListActivity b = Robolectric.buildActivity(BDListActivity.class, new Intent().putExtra("progress", "3")).setup().get();
        RecyclerView rows = b.findViewById(R.id.recyclerView_RV);
        Ui.loaded(b);
        // 竞标中 holds four, 已中标 two
        b.findViewById(R.id.progress1_TV).performClick();
        b.findViewById(R.id.progress2_TV).performClick();
        Ui.waitRows(rows, 2);
        Ui.loaded(b);
        assertEquals(2, rows.getAdapter().getItemCount());
    }
}
