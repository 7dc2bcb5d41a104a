/*
 * Walks "my demands" through the manager screen against the stub server. As member 1 it opens the
 * published list, visits one demand's details, closes that demand from its row and follows it into
 * another tab. It then logs in as member 2, a company, and checks its bids by tab. The server is
 * restarted first, so the counts asserted here match the seeded data.
 */
package com.teldetix.chain.demand;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.teldetix.chain.BDListActivity;
import com.teldetix.chain.DetailMakeActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;
import com.teldetix.chain.XQListActivity;
import com.teldetix.chain.XQMangerActivity;
import com.teldetix.chain.second.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** My demands: the published ones by tab, one closed as found, and the bids by tab. */
@RunWith(RobolectricTestRunner.class)
public class MyDemandsTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    @Test
    public void listsPublishedDemandsClosesOneAndListsBids() throws Exception {
        TestServer.login("13800000001");
        XQMangerActivity m = Robolectric.buildActivity(XQMangerActivity.class).setup().get();
        m.findViewById(R.id.fb_RL).performClick();
        XQListActivity x = Ui.open(XQListActivity.class, Ui.started(m, XQListActivity.class));
        RecyclerView rv = x.findViewById(R.id.recyclerView_RV);
        // The first tab holds the five demands of member 1 that are open to bids, with 102 last.
        Ui.waitRows(rv, 5);
        // Scrolling makes row 4 laid out so it can be read and clicked.
        rv.scrollToPosition(4);
        assertEquals("铝合金壳体铣削", Ui.text(Ui.row(rv, 4), R.id.title_TV));
        // Its details (one bid, by member 2), back, then its row's confirm: closed as found, no bid won.
        Ui.row(rv, 4).performClick();
        Intent details = Ui.started(x, DetailMakeActivity.class);
        // The list opens details with isGone "0", the publisher's view without a bid button.
        assertEquals("0", details.getStringExtra("isGone"));
        DetailMakeActivity d = Ui.open(DetailMakeActivity.class, details);
        // Waiting for the title means the details request was made, so 102 is the demand opened
        // last before the confirm below.
        TestServer.idleUntil(() -> !Ui.text(d.getWindow().getDecorView(), R.id.title_TV).isEmpty());
        d.finish();

        // The row's confirm sends the demand's id, 102, not a bidder's, so the server closes it as
        // found even right after its details; the open list drops to four rows.
        Ui.row(rv, 4).findViewById(R.id.sure_TV).performClick();
        assertEquals("是否已找到合适的制造商！", Ui.text(Ui.dialog().getWindow().getDecorView(), R.id.message_TV));
        Ui.dialog().findViewById(R.id.yes_BT).performClick();
        Ui.waitRows(rv, 4);
        x.findViewById(R.id.progress3_TV).performClick();
        // Under the third tab the closed demand sits second and is labelled 已完成.
        Ui.waitRows(rv, 2);
        assertEquals("铝合金壳体铣削", Ui.text(Ui.row(rv, 1), R.id.title_TV));
        assertEquals("已完成", Ui.text(Ui.row(rv, 1), R.id.progress_TV));
        x.findViewById(R.id.progress2_TV).performClick();
        Ui.waitRows(rv, 2);
        assertEquals("已中标", Ui.text(Ui.row(rv, 0), R.id.progress_TV));

        // The company's bids: open ones, then the 已中标 tab, which holds only the demands its bid won.
        TestServer.login("13800000002");
        m.findViewById(R.id.bid_RL).performClick();
        BDListActivity b = Ui.open(BDListActivity.class, Ui.started(m, BDListActivity.class));
        RecyclerView bids = b.findViewById(R.id.recyclerView_RV);
        // Member 2's bid list opens with two rows; its 已中标 tab, after the tap, also holds two.
        Ui.waitRows(bids, 2);
        b.findViewById(R.id.progress2_TV).performClick();
        Ui.waitRows(bids, 2);
        assertEquals("电源板PCB设计", Ui.text(Ui.row(bids, 0), R.id.title_TV));
        assertEquals("已中标", Ui.text(Ui.row(bids, 0), R.id.progress_TV));
    }
}
