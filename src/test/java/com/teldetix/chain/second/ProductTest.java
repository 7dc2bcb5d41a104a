/*
 * Checks DetailProduct2Activity for a buyer and for a seller. The buyer, logged in through the
 * app, sees product 1's title, seller and comment count, opens its images full screen, and posts a
 * comment and a reply that the server then reports. The buyer finally taps to order it. The seller
 * opens a sold product with type "look" and sees the buyer, address and express number, with an
 * edit link to EditWLinfoActivity.
 */
package com.teldetix.chain.second;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.teldetix.chain.DetailProduct2Activity;
import com.teldetix.chain.EditWLinfoActivity;
import com.teldetix.chain.FillOrder2Activity;
import com.teldetix.chain.FullScreenImgsActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    /**
     * Fills the comment dialog's text and confirms it; the caller must have opened the dialog
     * first.
     */
    private static void say(String text) {
        ((EditText) Ui.dialog().findViewById(R.id.pl_ET)).setText(text);
        Ui.dialog().findViewById(R.id.yes_BT).performClick();
    }

    @Test
    public void showsTheProductAndTakesCommentsAndReplies() throws Exception {
        String[] li = Api.login("13800000003");
        Activity a = Robolectric.buildActivity(DetailProduct2Activity.class, new Intent().putExtra("id", "1")).setup().get();
        View v = a.getWindow().getDecorView();
        TestServer.idleUntil(() -> Ui.text(v, R.id.title_TV).equals("二手CA6140卧式车床"));
        assertEquals("精工机械", Ui.text(v, R.id.userName_TV));
        // The label reads 2 while the list below holds one row.
        assertEquals("互动（2）", Ui.text(v, R.id.evaluates_TV));
        RecyclerView imgs = a.findViewById(R.id.recyclerView_RV);
        // Tapping the second image hands the whole list of two images to the full-screen viewer.
        Ui.row(imgs, 1).performClick();
        assertEquals(2, Ui.started(a, FullScreenImgsActivity.class).getStringArrayListExtra("list").size());

        ListView comments = a.findViewById(R.id.listView_LV);
        assertEquals(1, comments.getAdapter().getCount());
        a.findViewById(R.id.lp_TV).performClick();
        say("价格还能商量吗？");
        // The label reaching 3 marks the comment stored; the list then holds 2 top-level rows.
        TestServer.idleUntil(() -> Ui.text(v, R.id.evaluates_TV).equals("互动（3）"));
        assertEquals(2, comments.getAdapter().getCount());
        // A tap on the newest comment (on top) answers it.
        comments.performItemClick(null, 0, 0);
        // The reply raises the label to 4, and the server read below shows it as a child of the
        // new comment.
        say("我再补充一句");
        TestServer.idleUntil(() -> Ui.text(v, R.id.evaluates_TV).equals("互动（4）"));
        // evaluateList's first entry is the newest comment; its first child's becommentName is
        // 李师傅, the logged-in buyer who wrote that comment.
        JsonObject top = Api.ok("/api/second/product/details", li, "id", "1").getAsJsonArray("evaluateList").get(0).getAsJsonObject();
        assertEquals("价格还能商量吗？", top.get("content").getAsString());
        assertEquals("李师傅", top.getAsJsonArray("children").get(0).getAsJsonObject().get("becommentName").getAsString());

        a.findViewById(R.id.want_TV).performClick();
        assertEquals("1", Ui.started(a, FillOrder2Activity.class).getStringExtra("id"));
    }

    @Test
    public void theSellerLooksAtASaleWithTheBuyerAndExpress() throws Exception {
        Api.login("13800000002");
        // With type "look" the screen shows the sale to its seller and hides the buy bar went_LL.
        Activity a = Robolectric.buildActivity(DetailProduct2Activity.class,
                new Intent().putExtra("id", "14").putExtra("type", "look")).setup().get();
        View v = a.getWindow().getDecorView();
        TestServer.idleUntil(() -> Ui.text(v, R.id.statusName_TV).equals("待收货"));
        assertEquals(View.GONE, a.findViewById(R.id.went_LL).getVisibility());
        assertEquals("13800000003", Ui.text(v, R.id.receiverMobile_TV));
        assertEquals("物流详情", Ui.text(v, R.id.wltype_TV));
        assertEquals("SF1400000000002", Ui.text(v, R.id.orderNo_TV));
        assertEquals("江苏省苏州市吴中区木渎镇金山路66号", Ui.text(v, R.id.receiverAddress_TV));
        a.findViewById(R.id.edit_TV).performClick();
        Ui.started(a, EditWLinfoActivity.class);
    }
}
