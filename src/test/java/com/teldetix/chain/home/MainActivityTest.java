/*
 * Tests MainActivity's menu strip menu_RV and its content pager. The first test taps menu item 4
 * and checks that the pager follows, that the circle page shows one post with two talk rows, and
 * that person_IMG opens the drawer. The second runs with native graphics, so real layout decides
 * which menu items are on screen. It checks that a tap and a pager swipe still move the choice
 * while the chosen item is off screen.
 */
package com.teldetix.chain.home;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import com.teldetix.chain.MainActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import com.teldetix.chain.adapter.MenuAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestServer.restart();
    }

    @Test
    public void menuSlidesToCircleWithItsTalkAndDrawerOpens() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.content_VP);
        assertEquals(5, pager.getAdapter().getCount());
        RecyclerView menu = a.findViewById(R.id.menu_RV);
        assertEquals("圈子", Ui.text(menu, 4, R.id.menu_TV));

        Ui.tap(menu, 4);
        // The circle page's recycler_RV exists only once that page is created, so the wait checks
        // both conditions.
        TestServer.idleUntil(() -> pager.getCurrentItem() == 4 && a.findViewById(R.id.recycler_RV) != null);
        RecyclerView circle = Ui.rows(a.findViewById(R.id.recycler_RV), 1);
        TestServer.idleUntil(() -> circle.getChildCount() == 1);
        assertEquals("需要找一些设备加工企业，有很多订单", Ui.text(circle, 0, R.id.title_TV));
        // Searched inside row 0, this finds the row's own nested list and not the outer one.
        RecyclerView talk = circle.getChildAt(0).findViewById(R.id.recycler_RV);
        assertEquals(2, talk.getChildCount());
        assertEquals("求合作求合作", Ui.text(talk, 1, R.id.talk_TV));

        a.findViewById(R.id.person_IMG).performClick();
        DrawerLayout dl = a.findViewById(R.id.my_DL);
        // The drawer opens by animation, so the check repeats until isDrawerOpen turns true.
        Ui.drawUntil(a, () -> dl.isDrawerOpen(Gravity.START));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuItemsOffScreenAreChosenWithNoSlide() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.content_VP);
        RecyclerView menu = a.findViewById(R.id.menu_RV);
        // the strip scrolled to its end: the chosen 首页 is off screen
        menu.scrollToPosition(7);
        // Item 6 has to be bound and item 0 detached, so the chosen item is truly off screen when
        // item 6 is tapped.
        TestServer.idleUntil(() -> menu.findViewHolderForAdapterPosition(6) != null && menu.getLayoutManager().findViewByPosition(0) == null);
        Ui.tap(menu, 6);
        // Tapping menu item 6 shows pager page 4.
        TestServer.idleUntil(() -> pager.getCurrentItem() == 4);
        // back at its start, the pager swiped while the chosen item is off screen
        menu.scrollToPosition(0);
        // Back at the start, item 6, the current choice, has no view while the pager is swiped.
        TestServer.idleUntil(() -> menu.findViewHolderForAdapterPosition(1) != null && menu.getLayoutManager().findViewByPosition(6) == null);
        pager.setCurrentItem(1);
        // getSp has to follow the pager to 1 even though the previous choice has no view to
        // update.
        TestServer.idleUntil(() -> ((MenuAdapter) menu.getAdapter()).getSp() == 1);
    }
}
