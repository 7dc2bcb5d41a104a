/*
 * Checks the welcome screen once. After its start button is clicked, the screen must have launched
 * the home activity, be finishing, and have turned off the first-use flag that ShareUtils reads.
 */
package com.teldetix.chain;

import com.teldetix.chain.util.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void goesOnToHomeAndIsNotShownAgain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.start_BT).performClick();
        assertEquals(MainHomeActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // The flag must be off after the click, so a later launch skips this screen.
        assertFalse(ShareUtils.isFirstUse(welcome));
    }
}
