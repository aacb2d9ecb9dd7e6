/*
 * Covers EncodeActivity at 40 wpm. Text is converted, the Morse is copied, vibrated, beeped and
 * flashed, and leaving the screen stops playback. Camera and tone failures each show a toast with
 * the exception's message. A shared text fills the input, and the buttons enable and disable with
 * the input. Two shadows stand for hardware that won't open, and each test starts from a reset
 * MorseEngine with camera permission granted.
 */
package com.pelnonor.morz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnonor.morzlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import app.morse.MorseEngine;

@RunWith(RobolectricTestRunner.class)
public class EncodeActivityTest {

    /** A camera that won't open, as when another app holds it. */
    @Implements(Camera.class)
    public static class HeldCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Every open fails, so the flash button's error path runs and its toast carries
            // "held".
            throw new RuntimeException("held");
        }
    }

    /** A tone generator that can't be made, as when the audio system refuses it. */
    @Implements(ToneGenerator.class)
    public static class RefusedTone extends ShadowToneGenerator {
        @Implementation
        protected void __constructor__(int streamType, int volume) {
            // Building any ToneGenerator fails, so the beep's error path runs and its toast
            // carries "refused".
            throw new RuntimeException("refused");
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshEngine() throws Exception {
        // MorseEngine keeps its state in static fields, so it is reset to keep one test's timing
        // out of the next. commit() is synchronous, so the 40 wpm value is stored before any
        // activity reads it.
        TestSupport.resetEngine();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_wpm", "40").commit();
    }

    @Test
    public void convertsAndPlaysTheMorse() throws Exception {
        ActivityController<EncodeActivity> controller = Robolectric.buildActivity(EncodeActivity.class).setup();
        EncodeActivity activity = controller.get();
        EditText input = activity.findViewById(R.id.alphaText);
        TextView output = activity.findViewById(R.id.morseText);

        input.setText("sos");
        activity.findViewById(R.id.convertButton).performClick();
        // Every letter's code is followed by one space, including the last.
        String morse = "... --- ... ";
        assertEquals(morse, output.getText().toString());

        activity.findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(morse, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.vibrateButton).performClick();
        long[] pattern = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
        assertArrayEquals(MorseEngine.buildPattern(morse), pattern);
        // pattern[0] is the delay before the first signal, so pattern[1] is the first dot: 1200 /
        // 40 = 30 ms.
        assertEquals(30, pattern[1]); // a dot at the 40 wpm set in Settings

        activity.findViewById(R.id.beepButton).performClick();
        // "sos" has 3 + 3 + 3 elements, so 9 tones. Tones are played off the main thread, so the
        // count is polled.
        assertTrue(TestSupport.await(() -> ShadowToneGenerator.getPlayedTones().size() == 9));
        // Tone 3 is the first dash of the o: 3 dots of 30 ms.
        assertEquals(90, ShadowToneGenerator.getPlayedTones().get(3).duration().toMillis());

        activity.findViewById(R.id.flashButton).performClick();
        assertTrue(TestSupport.awaitTorch());

        // Leaving the screen stops the playback.
        Camera camera = TestSupport.torch();
        // pause then stop is the order the system uses when leaving a screen; by then the torch
        // camera must be released and the vibration cancelled.
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isCancelled());
    }

    @Test
    @Config(shadows = {HeldCamera.class, RefusedTone.class})
    public void aCameraOrToneThatFailsIsReported() throws Exception {
        EncodeActivity activity = Robolectric.buildActivity(EncodeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.alphaText)).setText("e");
        activity.findViewById(R.id.convertButton).performClick();
        activity.findViewById(R.id.flashButton).performClick();
        // The toast is the prefix plus the shadow's exception message.
        assertTrue(TestSupport.await(() -> toasted("Camera error: held")));
        activity.findViewById(R.id.beepButton).performClick();
        assertTrue(TestSupport.await(() -> toasted("Tone error: refused")));
    }

    /** Runs what the playback threads posted, and tells whether the last toast says the text. */
    private static boolean toasted(String text) {
        // Playback threads post their toasts to the main looper, so it is run before the latest
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsFollowTheInputAndShareCarriesTheMorse() {
        // With include_text set, the shared text is the Morse, a blank line, and then the original
        // text.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_include_text", true).commit();
        Intent shared = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hi");
        // An ACTION_SEND intent with EXTRA_TEXT fills the input on start.
        EncodeActivity activity = Robolectric.buildActivity(EncodeActivity.class, shared).setup().get();
        EditText input = activity.findViewById(R.id.alphaText);
        assertEquals("hi", input.getText().toString());
        assertTrue(activity.findViewById(R.id.convertButton).isEnabled());
        // Playback stays disabled until a conversion has produced Morse.
        assertFalse(activity.findViewById(R.id.beepButton).isEnabled());

        activity.findViewById(R.id.convertButton).performClick();
        assertTrue(activity.findViewById(R.id.beepButton).isEnabled());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(".... .. \n\nhi", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.clearButton).performClick();
        assertEquals("", input.getText().toString());
        assertFalse(activity.findViewById(R.id.convertButton).isEnabled());
        assertFalse(activity.findViewById(R.id.copyButton).isEnabled());
        // Clearing also puts back the placeholder in the output.
        assertEquals("Morse code appears here", ((TextView) activity.findViewById(R.id.morseText)).getText().toString());

        // The lite build caps the input at 100 characters.
        input.setText(new String(new char[150]).replace('\0', 'e'));
        // Only 100 of the 150 characters are kept.
        assertEquals(100, input.getText().length());
    }
}
