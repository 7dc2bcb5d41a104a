/*
 * Opens four screens through the full Robolectric lifecycle with no server, checking one behaviour
 * each. On MakeSelActivity the close image finishes the screen, and on TestActivity the title and
 * back image are checked. On MenuListActivity the first view's text is checked, and on
 * ColorActivity the first view's tap toast.
 */
package com.teldetix.chain.demand;

import android.view.ViewGroup;
import android.widget.TextView;

import com.teldetix.chain.ColorActivity;
import com.teldetix.chain.MakeSelActivity;
import com.teldetix.chain.MenuListActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The screens the manifest declares but nothing starts: they open and their buttons work. */
@RunWith(RobolectricTestRunner.class)
public class SpareScreensTest {

    @Test
    public void spareScreensOpenAndTheirButtonsWork() {
        MakeSelActivity sel = Robolectric.buildActivity(MakeSelActivity.class).setup().get();
        sel.findViewById(R.id.map_close_IMG).performClick();
        assertTrue(sel.isFinishing());

        MenuListActivity menu = Robolectric.buildActivity(MenuListActivity.class).setup().get();
        // This screen is checked by position. The content frame's first child is the inflated
        // layout root, and that root's first child is the view checked.
        ViewGroup root = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("菜单", ((TextView) root.getChildAt(0)).getText().toString());

        ColorActivity color = Robolectric.buildActivity(ColorActivity.class).setup().get();
        root = (ViewGroup) ((ViewGroup) color.findViewById(android.R.id.content)).getChildAt(0);
        // The same walk on ColorActivity. Its first view is clicked, and the latest toast has to
        // carry the expected text.
        root.getChildAt(0).performClick();
        assertEquals("这是纯色界面", ShadowToast.getTextOfLatestToast());

        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("测试", ((TextView) test.findViewById(R.id.center_TV)).getText().toString());
        // Finishing is checked through isFinishing, since Robolectric does not destroy the
        // activity by itself.
        test.findViewById(R.id.back_IMG).performClick();
        assertTrue(test.isFinishing());
    }
}
