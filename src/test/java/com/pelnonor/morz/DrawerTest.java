/*
 * Opens every screen, taps its toolbar home button, waits until the navigation drawer is open, and
 * then picks each drawer item in turn. Every other screen's item must start that screen, and the
 * screen's own item must start nothing. A second test opens About from the drawer and checks its
 * title and text.
 */
package com.pelnonor.morz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelnonor.morzlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * SCREENS and ITEMS are matched by index: ITEMS[i] must open SCREENS[i], and i == s marks the
     * screen's own item, so the two orders must stay the same.
     */
    private static final Class<?>[] SCREENS = {EncodeActivity.class, DecodeActivity.class,
            MorseListActivity.class, MorseListernerActivity.class, ManualActivity.class,
            SettingsActivity.class, AboutActivity.class};
    private static final int[] ITEMS = {R.id.nav_encode, R.id.nav_decode, R.id.nav_list,
            R.id.nav_listen, R.id.nav_manual, R.id.nav_settings, R.id.nav_about};

    @Test
    public void homeOpensTheDrawerOnEveryScreenAndEachItemOpensItsScreen() throws Exception {
        TestSupport.startApp();
        for (int s = 0; s < SCREENS.length; s++) {
            // setup() runs the activity through create, start and resume, as the system would
            // before the user can tap.
            Activity screen = Robolectric.buildActivity(SCREENS[s].asSubclass(Activity.class)).setup().get();
            screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
            // The drawer slides open over time. Each pass moves the clock on by one 16 ms frame,
            // and at most 100 frames (1.6 s) are tried before the assertion below reports the
            // screen by name.
            for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                drawer.computeScroll(); // the slide's step, which drawing would run
            }
            assertTrue(SCREENS[s].getSimpleName(), drawer.isDrawerOpen(GravityCompat.START));
            for (int i = 0; i < ITEMS.length; i++) {
                Intent started = TestSupport.pickFromDrawer(screen, ITEMS[i]);
                if (i == s) {
                    // Its own item has no case in the screen's switch, so no activity starts.
                    assertNull(started);
                } else {
                    assertEquals(SCREENS[i].getName(), started.getComponent().getClassName());
                }
            }
        }
    }

    @Test
    public void aboutShowsTheAboutScreen() throws Exception {
        // The second argument is the drawer item to pick, and the third is the activity type
        // expected back.
        AboutActivity about = TestSupport.openFromDrawer(TestSupport.startApp(), R.id.nav_about, AboutActivity.class);
        assertEquals("About", about.getTitle().toString());
        assertTrue(shadowOf(about.getWindow().getDecorView()).innerText().contains("Converts text to Morse code"));
    }
}
