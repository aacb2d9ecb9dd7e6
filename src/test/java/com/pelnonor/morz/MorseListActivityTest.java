/*
 * Checks the Morse list screen through its adapter: the rows it builds, the drawables each row
 * picks, and what each row's beep, vibrate and copy buttons do. Each test reaches the screen as a
 * user would, by starting the app with a fresh engine and picking the list from the drawer.
 * Preferences stored before startApp are therefore already saved when the screens open. Playback
 * runs on other threads, so tone checks wait with TestSupport.await instead of asserting at once.
 */
package com.pelnonor.morz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnonor.morzlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToneGenerator;

import app.morse.MorseEngine;

@RunWith(RobolectricTestRunner.class)
public class MorseListActivityTest {

    /**
     * Robolectric's application for this test; its preferences, clipboard and system services are
     * the ones the activity uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachRowActsOnItsOwnCode() throws Exception {
        // Stored before startApp so the screens open with 40 wpm already saved; commit writes it
        // synchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_wpm", "40").commit();
        MorseListActivity list = TestSupport.openFromDrawer(TestSupport.startApp(), R.id.nav_list, MorseListActivity.class);
        ListView listView = list.findViewById(R.id.morseList);
        ListAdapter adapter = listView.getAdapter();
        String[] letters = context.getResources().getStringArray(R.array.alpha_codes);
        // The adapter serves one row per code: 36 rows, indices 0 to 35.
        assertEquals(36, adapter.getCount());

        // A null convertView makes the adapter inflate a new row, which is then handed back for
        // recycling below.
        View row = adapter.getView(4, null, listView);
        assertEquals("E", text(row, R.id.letterlistA));
        assertEquals(".", text(row, R.id.letterListM));
        assertEquals(R.drawable.morsepic_e, shadowOf(((ImageView) row.findViewById(R.id.letterListP)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_bkg, shadowOf(row.findViewById(R.id.image_copy_btn).getBackground()).getCreatedFromResId());
        row.findViewById(R.id.image_beep_btn).performClick();
        // The tone plays off the main thread, so the count is polled for up to five seconds;
        // exactly one tone means the click played once.
        assertTrue(TestSupport.await(() -> ShadowToneGenerator.getPlayedTones().size() == 1));

        // A recycled row acts on its new code.
        row = adapter.getView(35, row, listView);
        // Passing the old E row back as convertView must rebind its text and its buttons; the
        // vibrate and copy checks below fail if the listeners still hold the E code.
        assertEquals(letters[35], text(row, R.id.letterlistA));
        row.findViewById(R.id.image_vibrate_btn).performClick();
        // The vibrator pattern must equal the engine's own pattern for the row's code, so the
        // assertion does not depend on exact timings.
        assertArrayEquals(MorseEngine.buildPattern("----."),
                shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        row.findViewById(R.id.image_copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the Morse code, not the letter, on the clipboard.
        assertEquals("----.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aRowFitsAPhone() throws Exception {
        MorseListActivity list = TestSupport.openFromDrawer(TestSupport.startApp(), R.id.nav_list, MorseListActivity.class);
        ListView listView = list.findViewById(R.id.morseList);
        // Row 26 holds a five-symbol code, so it tests whether a long code wraps or pushes the
        // buttons off the row.
        View row = listView.getAdapter().getView(26, null, listView);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The width is the screen's exact pixel width and the height is unspecified, as a vertical
        // list measures its rows; layout then gives each child the real bounds that the checks
        // below read.
        row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, width, row.getMeasuredHeight());
        TextView code = row.findViewById(R.id.letterListM);
        assertEquals("-----", code.getText().toString());
        assertTrue(code.getWidth() > 0);
        assertEquals(1, code.getLineCount());
        for (int id : new int[]{R.id.image_copy_btn, R.id.image_flash_btn, R.id.image_beep_btn, R.id.image_vibrate_btn}) {
            ImageView button = row.findViewById(id);
            assertTrue(button.getRight() <= width);
            // A button narrower than its drawable would shrink or clip the icon.
            assertTrue(button.getWidth() >= button.getDrawable().getIntrinsicWidth());
        }
    }

    @Test
    public void theDarkThemeDarkensTheRowButtons() throws Exception {
        // With the dark theme stored before start, the row takes the dark variants of both the
        // button background and the letter picture.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_dark_theme", true).commit();
        MorseListActivity list = TestSupport.openFromDrawer(TestSupport.startApp(), R.id.nav_list, MorseListActivity.class);
        ListView listView = list.findViewById(R.id.morseList);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals(R.drawable.img_btn_bkg_dark, shadowOf(row.findViewById(R.id.image_flash_btn).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dark_morsepic_a, shadowOf(((ImageView) row.findViewById(R.id.letterListP)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Reads a row's TextView as a plain string; it throws ClassCastException if the id names
     * another kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
