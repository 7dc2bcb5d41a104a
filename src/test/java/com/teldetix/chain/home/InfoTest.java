/*
 * Opens the zx_LL tab of MainHomeActivity with nobody logged in and pages its article list. Ten
 * rows come first and twelve after one scroll; a further scroll gives the last-page toast. The
 * first row opens HtmlActivity, whose body extra holds the article's HTML.
 */
package com.teldetix.chain.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teldetix.chain.HtmlActivity;
import com.teldetix.chain.MainHomeActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    @Test
    public void pagesArticlesAndOpensOneAsHtml() throws Exception {
        MainHomeActivity a = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        a.findViewById(R.id.zx_LL).performClick();
        TestServer.step();
        // The list is looked up in whichever fragment main_FL holds after the tab switch.
        RecyclerView rv = Ui.rows(Ui.list(a.getSupportFragmentManager().findFragmentById(R.id.main_FL), R.id.recyclerView_RV), 10);
        // Newest first; type "1" rows show their date, a row without an image hides it.
        assertEquals("铁链平台正式上线", Ui.text(rv, 0, R.id.title_TV));
        assertEquals("2026-12-17 09:00:00", Ui.text(rv, 0, R.id.date_TV));
        // Position 2 is the row without an image; its news_IMG is GONE and not just invisible.
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.news_IMG).getVisibility());

        rv.scrollBy(0, 10000);
        Ui.rows(rv, 12);
        rv.scrollBy(0, 10000);
        // The second page held only two rows, so the next scroll finds no more and the app shows
        // the toast instead of loading.
        TestServer.idleUntil(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));

        rv.scrollToPosition(0);
        // Row 0 has to be bound again after the scrolls before it can be tapped.
        TestServer.idleUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        Ui.tap(rv, 0);
        // The article opens only after its details arrive, so the test waits for a started
        // activity before reading it.
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent html = Ui.opened(a, HtmlActivity.class);
        assertTrue(html.getStringExtra("body").contains("<h3>铁链平台正式上线</h3>"));
    }
}
