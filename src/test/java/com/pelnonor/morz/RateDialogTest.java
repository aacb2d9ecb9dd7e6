/*
 * Checks the rating reminder, which counts launches and records the first launch in the "rateapp"
 * preferences, then offers a rating dialog once both thresholds are met. Each test writes those
 * preferences directly to set the count and the date. It then starts the app or calls
 * checkRateReminder, and each of these counts as one launch.
 */
package com.pelnonor.morz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;

import com.pelnonor.morzlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.morse.RateDialog;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /**
     * One day in milliseconds, used to place the first launch in the past.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences("rateapp", 0);

    @Test
    public void theThirdLaunchTwoDaysLaterAsksForARating() throws Exception {
        // Two earlier launches plus this start make three, and a first launch three days back is
        // past the two-day wait, so starting the app shows the dialog.
        rate.edit().putLong("launch_count", 2).putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY).commit();
        EncodeActivity encode = TestSupport.startApp();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rate this app", shadowOf(dialog).getTitle().toString());
        dialog.findViewById(R.id.button_rate).performClick();
        // The rate button opens the store page for the app's package, marks the reminder never to
        // show again and closes the dialog.
        assertEquals("market://details?id=com.pelnonor.morzlite",
                shadowOf(encode).getNextStartedActivity().getDataString());
        assertTrue(rate.getBoolean("dontshowagain", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theReminderWaitsForThreeLaunchesAndTwoDaysAndOnlyLaterBringsItBack() throws Exception {
        // Starting the app is launch 1, and the check below is launch 2.
        EncodeActivity encode = TestSupport.startApp();
        RateDialog.checkRateReminder(encode);
        // One minute short of two days: this third launch meets the count but not the wait, so no
        // dialog has been shown at all.
        rate.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DAY + 60000).commit();
        RateDialog.checkRateReminder(encode);
        assertNull(ShadowDialog.getLatestDialog());

        rate.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DAY).commit();
        // With the first launch exactly two days back, the fourth launch shows the dialog.
        RateDialog.checkRateReminder(encode);
        Dialog later = ShadowDialog.getLatestDialog();
        later.findViewById(R.id.button_remind).performClick();
        // Remind later only closes the dialog, so the next launch asks again.
        assertFalse(rate.getBoolean("dontshowagain", false));

        RateDialog.checkRateReminder(encode);
        Dialog noThanks = ShadowDialog.getLatestDialog();
        assertNotSame(later, noThanks);
        noThanks.findViewById(R.id.button_nothanks).performClick();
        assertTrue(rate.getBoolean("dontshowagain", false));

        RateDialog.checkRateReminder(encode);
        // With dontshowagain set, the sixth check shows nothing and does not count a launch: the
        // total stays at 5.
        assertSame(noThanks, ShadowDialog.getLatestDialog());
        assertEquals(5, rate.getLong("launch_count", 0));
    }
}
