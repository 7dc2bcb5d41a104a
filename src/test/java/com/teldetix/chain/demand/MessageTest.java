/*
 * Runs the message list and letter screens as member 1 against the stub server. It switches to the
 * unread tab, opens a bid letter whose look button leads to the demand, and opens a letter that
 * links to a web page. A letter opened by id alone has no look button, and the letters read are
 * then checked as read on the server.
 */
package com.teldetix.chain.demand;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teldetix.chain.DetailMakeActivity;
import com.teldetix.chain.DetailMessageActivity;
import com.teldetix.chain.HtmlActivity;
import com.teldetix.chain.MessageActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;
import com.teldetix.chain.second.Api;
import com.teldetix.chain.second.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Messages: the list and its unread tab, a letter read (decrypted), and what its look button opens. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    /** Opens the letter the row's tap asked for, once it has shown its title. */
    private static DetailMessageActivity open(Intent letter) throws Exception {
        // Opens the letter and returns once its title shows, since the letter is loaded
        // asynchronously.
        DetailMessageActivity d = Ui.open(DetailMessageActivity.class, letter);
        TestServer.idleUntil(() -> !Ui.text(d.getWindow().getDecorView(), R.id.title_TV).isEmpty());
        return d;
    }

    @Test
    public void readsLettersAndOpensWhatTheyLinkTo() throws Exception {
        String[] me = Api.login("13800000001");
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView rv = m.findViewById(R.id.recyclerView_RV);
        // All four letters show first; the unread tab then shows three.
        Ui.waitRows(rv, 4);
        m.findViewById(R.id.progress2_TV).performClick();
        Ui.waitRows(rv, 3);
        assertEquals("您的需求收到新的竞标", Ui.text(Ui.row(rv, 1), R.id.title_TV));

        Ui.row(rv, 1).performClick();
        DetailMessageActivity d = open(Ui.started(m, DetailMessageActivity.class));
        assertEquals("精工机械有限公司竞标了您发布的需求“铝合金壳体铣削”。", Ui.text(d.getWindow().getDecorView(), R.id.content_TV));
        d.findViewById(R.id.look_TV).performClick();
        Intent demand = Ui.started(d, DetailMakeActivity.class);
        // The look button opens the linked demand, 102, with isGone "1".
        assertEquals("102", demand.getStringExtra("id"));
        assertEquals("1", demand.getStringExtra("isGone"));

        Ui.row(rv, 0).performClick();
        DetailMessageActivity page = open(Ui.started(m, DetailMessageActivity.class));
        page.findViewById(R.id.look_TV).performClick();
        // The web link is built from the chain.host system property, so the expected URL follows
        // whatever host the tests run against.
        assertEquals(System.getProperty("chain.host") + "/api/information/details?id=1", Ui.started(page, HtmlActivity.class).getStringExtra("url"));

        // Letter 1 was not in the unread tab and carries no link, so its screen hides the look
        // button.
        DetailMessageActivity plain = open(new Intent().putExtra("id", "1"));
        assertEquals(View.GONE, plain.findViewById(R.id.look_TV).getVisibility());
        // The two letters read are read on the server too.
        assertEquals(1, Api.ok("/api/letter/list", me, "status", "0", "page", "1", "size", "10").getAsJsonArray("content").size());
    }
}
