/*
 * Drives the listen screen with a fake microphone. FedRecorder stands in for MediaRecorder, so
 * each amplitude poll returns the next level the test queued. The test advances the main looper
 * one POLL_INTERVAL at a time, and each idle step triggers one poll. The key helper turns the
 * engine's own on/off pattern into queued levels, so the text the screen decodes can be compared
 * with the text that was keyed. The queue and the busy and early switches are static and outlive
 * each test: startListening clears the queue, and a test that sets a switch must clear it itself.
 */
package com.pelnonor.morz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.TextView;

import com.pelnonor.morzlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;

import app.morse.AudioLevelMeter;
import app.morse.MorseEngine;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MorseListernerActivityTest.FedRecorder.class)
public class MorseListernerActivityTest {

    /**
     * The microphone: each poll takes the next level fed, silence once they run out. Polled while
     * not recording it throws, as MediaRecorder does; busy makes start fail, early makes stop fail.
     */
    @Implements(MediaRecorder.class)
    public static class FedRecorder extends ShadowMediaRecorder {
        /**
         * Shared by every recorder instance; levels are consumed in FIFO order.
         */
        static final ArrayDeque<Integer> levels = new ArrayDeque<>();
        static boolean busy;
        static boolean early;

        @Implementation
        protected int getMaxAmplitude() {
            // Mirrors MediaRecorder, which throws when getMaxAmplitude is called outside the
            // recording state, so a poll after a failed start surfaces as an exception.
            if (getState() != STATE_RECORDING) throw new IllegalStateException();
            // An empty queue reads as silence, which lets the tests run out the letter and word
            // gaps just by polling.
            return levels.isEmpty() ? 0 : levels.poll();
        }

        @Implementation
        protected void start() {
            if (busy) throw new RuntimeException("start failed");
            // The switch is checked before super.start, so a failing start leaves the shadow's
            // state short of recording.
            super.start();
        }

        @Implementation
        protected void stop() {
            // As with start, a failing stop leaves the shadow state unchanged, so the test can
            // check that the recorder is released anyway.
            if (early) throw new RuntimeException("stop failed");
            super.stop();
        }
    }

    /**
     * Any level well above zero; silence is fed as 0.
     */
    private static final int LOUD = 20000;

    @Test
    public void hearsTonesAsMorseAndText() throws Exception {
        MorseListernerActivity listen = startListening(true);
        key(MorseEngine.textToMorse("sos"));
        // 100 polls of silence (2000 ms at 20 ms a poll) run well past the word gap, so the word
        // ends with " / ".
        poll(100);
        assertEquals("... --- ... / ", shown(listen, R.id.listenMorseText));
        assertEquals("sos", shown(listen, R.id.listenText));
        // pointFlags is read by reflection; a positive flag means the visualizer marked at least
        // one point while the loud levels played.
        int[] flags = (int[]) TestSupport.field(VisualizerView.class, "pointFlags").get(listen.findViewById(R.id.visualizer));
        assertTrue(Arrays.stream(flags).anyMatch(flag -> flag > 0));

        // Stop, then start anew: two words, and silence adds nothing.
        listen.findViewById(R.id.listenButton).performClick();
        // The second click starts listening again; it must clear the shown Morse, and the 200
        // polls of silence after it must add no letter or word gap.
        listen.findViewById(R.id.listenButton).performClick();
        poll(200);
        assertEquals("", shown(listen, R.id.listenMorseText));
        key(MorseEngine.textToMorse("hi you"));
        poll(100);
        // The space between the words survives decoding, so a word gap is recognised mid-stream
        // and not only at the end.
        assertEquals("hi you", shown(listen, R.id.listenText));
    }

    @Test
    public void withoutThePermissionNothingListens() throws Exception {
        MorseListernerActivity listen = startListening(false);
        // When the permission is missing, the screen asks for exactly one permission,
        // RECORD_AUDIO.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(listen).getLastRequestedPermission().requestedPermissions));
        FedRecorder.levels.add(LOUD);
        poll(50);
        // The level is still queued, so nothing polled the recorder during the 50 looper steps.
        assertEquals(1, FedRecorder.levels.size());
        assertEquals("", shown(listen, R.id.listenMorseText));
    }

    /** At 10 wpm a dot is 120 ms (6 polls), a dash and a letter gap 360 (18), a word gap 840. */
    @Test
    public void toneAndGapBoundaries() throws Exception {
        MorseListernerActivity listen = startListening(true);
        // Each poll is 20 ms, so 11 polls are 220 ms and 12 are 240 ms; the threshold sits between
        // the 120 ms dot and the 360 ms dash.
        tone(11); // shorter than 12 polls (240 ms): a dot
        poll(11);
        assertEquals(".", shown(listen, R.id.listenMorseText));
        tone(12);
        // The 11 polls of gap after the dot (220 ms) are under the 240 ms letter threshold, so the
        // dash joins the same letter.
        poll(11);
        assertEquals(".-", shown(listen, R.id.listenMorseText));
        poll(1); // 12 polls of gap end the letter
        assertEquals(".- ", shown(listen, R.id.listenMorseText));
        // 12 plus 17 is 29 polls, or 580 ms of gap, still under the 600 ms word threshold.
        poll(17);
        assertEquals(".- ", shown(listen, R.id.listenMorseText));
        poll(1); // 30 polls (600 ms) end the word
        assertEquals(".- / ", shown(listen, R.id.listenMorseText));
        // The decoded text appears once the word has ended.
        assertEquals("a", shown(listen, R.id.listenText));
    }

    @Test
    public void aMicrophoneThatFailsIsLetGo() throws Exception {
        // A start that fails polls nothing broken, and the next start listens.
        FedRecorder.busy = true;
        // The failed start leaves the recorder not recording, so any poll in the next five steps
        // would throw from FedRecorder.
        MorseListernerActivity listen = startListening(true);
        FedRecorder.busy = false;
        poll(5);
        listen.findViewById(R.id.listenButton).performClick();
        // After these two clicks the recorder must be recording; otherwise the keyed levels would
        // stay queued and no text would show.
        listen.findViewById(R.id.listenButton).performClick();
        key(MorseEngine.textToMorse("e"));
        poll(100);
        assertEquals("e", shown(listen, R.id.listenText));

        // A stop that fails still releases the recorder.
        Object meter = TestSupport.field(MorseListernerActivity.class, "meter").get(listen);
        // Both fields are read before the stop, so the recorder's state can still be checked after
        // it.
        MediaRecorder recorder = (MediaRecorder) TestSupport.field(AudioLevelMeter.class, "recorder").get(meter);
        FedRecorder.early = true;
        listen.findViewById(R.id.listenButton).performClick();
        // Cleared at once because the switch is static and would make every later stop fail.
        FedRecorder.early = false;
        // The recorder ends released even though stop threw.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    private static MorseListernerActivity startListening(boolean permitted) throws Exception {
        // Clears levels left over from an earlier test, since the queue is static.
        FedRecorder.levels.clear();
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        MorseListernerActivity listen = TestSupport.openFromDrawer(TestSupport.startApp(),
                R.id.nav_listen, MorseListernerActivity.class);
        // The first click starts listening; without the permission it only asks for it.
        listen.findViewById(R.id.listenButton).performClick();
        return listen;
    }

    /** Feeds the engine's on/off pattern for the Morse as levels, one a poll, and polls them. */
    private static void key(String morse) {
        long[] pattern = MorseEngine.buildPattern(morse);
        for (int i = 0; i < pattern.length; i++) {
            // Integer division: a 120 ms element becomes 6 entries at 20 ms a poll, and a duration
            // that is not a multiple of POLL_INTERVAL loses its remainder.
            for (int p = 0; p < pattern[i] / MorseListernerActivity.POLL_INTERVAL; p++) {
                // Even indices of the engine's pattern are silence and odd ones are tone, as in an
                // Android vibrator pattern, which starts with an off time.
                FedRecorder.levels.add(i % 2 == 1 ? LOUD : 0);
            }
        }
        // Polls exactly as many steps as levels were queued, so the whole pattern is consumed and
        // no extra silence follows; callers poll more to end the word.
        poll(FedRecorder.levels.size());
    }

    private static void tone(int polls) {
        for (int p = 0; p < polls; p++) {
            FedRecorder.levels.add(LOUD);
        }
        poll(polls);
    }

    /**
     * Each idleFor runs the main-looper tasks due within one POLL_INTERVAL, which amounts to one
     * microphone poll.
     */
    private static void poll(int polls) {
        for (int p = 0; p < polls; p++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MorseListernerActivity.POLL_INTERVAL));
        }
    }

    private static String shown(MorseListernerActivity listen, int id) {
        return ((TextView) listen.findViewById(id)).getText().toString();
    }
}
