/*
 * Builds MainActivity with no intent extras and checks that its layout is inflated and that, with
 * no ID known, a dialog asking for the Telegram ID is showing.
 */
package com.lorvirex.referearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    @Test
    public void startsWithItsMainLayoutAndAsksForTheTelegramId() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.main));
        assertNotNull(activity.findViewById(R.id.swipeRefreshLayout));
        // The Support card's first child holds its label.
        assertEquals("Support", ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.cardSupport)).getChildAt(0)).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.etTelegramId));
    }
}
