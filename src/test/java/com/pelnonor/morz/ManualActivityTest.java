/*
 * Opens the manual screen through the drawer and sends single symbols in the way the radio group
 * selects. Beep plays one tone of dotDuration, flash turns on the torch, and screen shows an image
 * for exactly dashDuration. Last, a touch on the hold button shows the full version toast and
 * leaves the image hidden.
 */
package com.pelnonor.morz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.pelnonor.morzlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;

import app.morse.MorseEngine;

@RunWith(RobolectricTestRunner.class)
public class ManualActivityTest {

    @Test
    public void dotAndDashSendOneSymbolTheWayTheRadioGroupSays() throws Exception {
        // Granted first so the flash path can open the camera for the torch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ManualActivity manual = TestSupport.openFromDrawer(TestSupport.startApp(), R.id.nav_manual, ManualActivity.class);
        RadioGroup options = manual.findViewById(R.id.manualOptions);
        View flashImage = manual.findViewById(R.id.manualFlashImage);

        options.check(R.id.manualBeepRadioButton);
        manual.findViewById(R.id.manualDotButton).performClick();
        assertTrue(TestSupport.await(() -> ShadowToneGenerator.getPlayedTones().size() == 1));
        // A dot is one tone lasting exactly the engine's current dot length.
        assertEquals(MorseEngine.dotDuration, ShadowToneGenerator.getPlayedTones().get(0).duration().toMillis());

        options.check(R.id.manualFlashRadioButton);
        manual.findViewById(R.id.manualDashButton).performClick();
        assertTrue(TestSupport.awaitTorch());

        options.check(R.id.manualScreenRadioButton);
        manual.findViewById(R.id.manualDashButton).performClick();
        assertEquals(View.VISIBLE, flashImage.getVisibility());
        // One millisecond before dashDuration the image is still shown, and the extra millisecond
        // hides it, so it lasts exactly one dash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MorseEngine.dashDuration - 1));
        assertEquals(View.VISIBLE, flashImage.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.INVISIBLE, flashImage.getVisibility());

        // The lite build refuses the hold button.
        manual.findViewById(R.id.manualFlashButton)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("Available in the full version", ShadowToast.getTextOfLatestToast());
        // The refused hold shows nothing on screen.
        assertEquals(View.INVISIBLE, flashImage.getVisibility());
    }
}
