/*
 * Checks MorseEngine's conversions in both directions, the on/off pattern it builds, and how the
 * speed preferences set its timing. Each test begins from a reset engine. The timing test writes
 * preferences and calls loadTiming again to show that the new values take effect without init.
 */
package com.pelnonor.morz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.morse.MorseEngine;

/** The rules every job rests on: the code tables, the timing and the on/off pattern. */
@RunWith(RobolectricTestRunner.class)
public class MorseEngineTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshEngine() throws Exception {
        // The engine's state is static, so it is reset before each test to clear preferences and
        // timing set earlier.
        TestSupport.resetEngine();
    }

    @Test
    public void textAndMorseConvertBothWays() {
        MorseEngine.init(context);
        String all = "abcdefghijklmnopqrstuvwxyz0123456789";
        assertEquals(all, MorseEngine.morseToText(MorseEngine.textToMorse(all)));
        // Upper case encodes like lower case, and a word break is written as "/ ".
        assertEquals(".- -... / -.-. ", MorseEngine.textToMorse("AB c"));
        // Unknown characters are dropped, and a run of one break character is one word break.
        assertEquals("... / --- ", MorseEngine.textToMorse("s?  o"));
        assertEquals("", MorseEngine.textToMorse("?!"));
        // Words split on '/' or newlines, and a code not in the table is dropped.
        assertEquals("so s", MorseEngine.morseToText("... ---\n..--.. ..."));
    }

    @Test
    public void patternAndTimingFollowTheSpeed() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_wpm", "10").putString("pref_sspeed", "10").commit();
        MorseEngine.init(context);
        // At 10 wpm: a dot 120 ms, a dash and a letter gap 360, a word gap 840, after 500 ms.
        assertArrayEquals(new long[]{500, 120, 120, 360, 360, 120, 840, 360},
                MorseEngine.buildPattern(".- . / - "));
        // A newline between codes leaves a zero gap, and the code after it still plays.
        long[] broken = MorseEngine.buildPattern(".\n-");
        // The pattern still ends with the dash's 360 ms on time.
        assertEquals(360, broken[broken.length - 1]);

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_use_farnsworth", true).commit();
        MorseEngine.loadTiming();
        // Farnsworth: characters at no less than 18 wpm, gaps stretched to 10 wpm overall.
        assertArrayEquals(new long[]{500, 66, 621, 198, 1449, 66},
                MorseEngine.buildPattern(". - / . "));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_wpm", "5").commit();
        MorseEngine.loadTiming();
        // At 5 wpm overall PARIS and its word gap take 12 s, give or take the rounding.
        long paris = -500;
        for (long entry : MorseEngine.buildPattern(MorseEngine.textToMorse("paris "))) {
            paris += entry;
        }
        // At 5 wpm the standard word PARIS lasts 60 s / 5 = 12 s. Rounding each entry to whole
        // milliseconds allows up to 30 ms of difference.
        assertEquals(12000, paris, 30);

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_sspeed", "24").commit();
        MorseEngine.loadTiming();
        // A character speed of 24 wpm gives a dot of 1200 / 24 = 50 ms and a dash of three dots.
        assertEquals(50, MorseEngine.dotDuration);
        assertEquals(150, MorseEngine.dashDuration);
    }
}
