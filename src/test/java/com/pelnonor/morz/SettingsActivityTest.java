/*
 * Walks the lite settings screen: the limited speed list, the disabled Farnsworth option and the
 * enabled buy option. It then writes preferences directly and checks what the screen's change
 * listeners do with each value. Every write uses commit, so the listeners run before the next
 * assertion.
 */
package com.pelnonor.morz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.pelnonor.morzlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.morse.MorseEngine;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsTakeEffectWithinTheLiteLimits() throws Exception {
        SettingsActivity settings = TestSupport.openFromDrawer(TestSupport.startApp(), R.id.nav_settings, SettingsActivity.class);
        ListPreference wpm = (ListPreference) settings.findPreference("pref_wpm");
        // The lite build offers only 5, 10 and 15 wpm.
        assertArrayEquals(new CharSequence[]{"5", "10", "15"}, wpm.getEntryValues());
        assertFalse(settings.findPreference("pref_use_farnsworth").isEnabled());
        Preference buyFull = settings.findPreference("buy_full");
        assertTrue(buyFull.isEnabled());
        assertEquals("Buy the full version", buyFull.getTitle().toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        prefs.edit().putString("pref_wpm", "15").commit();
        assertEquals("15", wpm.getSummary().toString());
        // The engine's dot length follows at once: 1200 ms divided by 15 wpm gives 80 ms.
        assertEquals(80, MorseEngine.dotDuration);

        // A character speed below the word speed raises the dialog, whose OK stores the word speed.
        prefs.edit().putBoolean("pref_use_farnsworth", true).commit();
        // Turning Farnsworth on enables the character speed, even though the lite screen shows the
        // Farnsworth switch itself as disabled.
        assertTrue(settings.findPreference("pref_sspeed").isEnabled());
        prefs.edit().putString("pref_sspeed", "10").commit();
        // A character speed of 10, below the 15 wpm word speed, raises the alert.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Character speed too low", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the OK click posted to the main looper before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored character speed is raised to the word speed, 15.
        assertEquals("15", prefs.getString("pref_sspeed", null));

        // The dark theme restarts at the Encode screen, dark.
        prefs.edit().putBoolean("pref_dark_theme", true).commit();
        // The theme change finishes settings and starts Encode in a new, cleared task, so no
        // screen in the old theme stays on the back stack.
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // Encode is built from the restart intent and reads the stored dark theme; isLightTheme
        // resolving to 0 means false.
        EncodeActivity encode = Robolectric.buildActivity(EncodeActivity.class, restart).setup().get();
        TypedValue light = new TypedValue();
        encode.getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
    }
}
