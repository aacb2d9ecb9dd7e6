/*
 * Listens to the microphone and turns what it hears into Morse and text while the user watches a
 * scrolling level trace. A press on the button starts AudioLevelMeter and a Handler loop that
 * calls addLevel every POLL_INTERVAL ms, until a second press or onStop ends the loop. Each call
 * moves the visualizer one column, classifies the poll as tone or gap against a fixed threshold,
 * and updates a small state machine (inTone, runPolls, letterOpen, wordOpen) that appends dots,
 * dashes, letter breaks and word breaks to morse. The thresholds come from MorseEngine's dot and
 * dash durations, so MorseEngine.init must run before the first poll.
 */
package com.pelnonor.morz;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.pelnonor.morzlite.R;

import app.morse.AudioLevelMeter;
import app.morse.MorseEngine;

/**
 * Screen that hears Morse through the microphone. The level is polled at a fixed interval; polls
 * above the threshold are tone, the others gap, and their lengths are read against the engine's
 * timing to build Morse, which is decoded beside it.
 */
public class MorseListernerActivity extends AppCompatActivity
        implements View.OnClickListener {

    /** Milliseconds between two polls of the level. */
    static final int POLL_INTERVAL = 20;
    /** The threshold, in percent of the highest level MediaRecorder reports. */
    static final int THRESHOLD_PERCENT = 20;
    /**
     * Highest value of a signed 16-bit sample. With THRESHOLD_PERCENT 20 the tone threshold is
     * 32767 * 20 / 100 = 6553 in int arithmetic, so an amplitude of 7000 counts as tone and 6000
     * as gap.
     */
    private static final int MAX_AMPLITUDE = 32767;

    private DrawerLayout drawerLayout;
    private VisualizerView visualizerView;
    private TextView morseView;
    private TextView textView;
    private Button listenButton;

    /**
     * Started on each listen press and stopped in stopListening, so it only records while
     * listening is true.
     */
    private final AudioLevelMeter meter = new AudioLevelMeter();
    /**
     * Built on the main thread during construction, so poll and addLevel run on the UI thread and
     * can touch the views directly.
     */
    private final Handler handler = new Handler();
    private boolean listening;
    // One entry per pixel column of the visualizer, the newest on the right.
    private int[] levels = new int[0];
    /**
     * Same length as levels: 1 where that column's poll was tone, 0 where it was gap.
     */
    private int[] flags = new int[0];

    /**
     * Grows with every poll that ends an element or a gap, and is cleared only when listening
     * starts again.
     */
    private String morse = "";
    /**
     * Whether the previous poll was tone; it is compared with each new poll to find where a run of
     * tone or gap ends.
     */
    private boolean inTone;
    // Polls in the current run of tone or of gap.
    private int runPolls;
    /**
     * letterOpen means at least one element has been written since the last letter break, and
     * wordOpen means a letter break has been written since the last word break. Together they let
     * each break be appended only once per gap.
     */
    private boolean letterOpen;
    private boolean wordOpen;

    /**
     * Reposts itself after each reading, so polls continue every POLL_INTERVAL ms until
     * stopListening removes it. Lengths are therefore measured only in steps of 20 ms.
     */
    private final Runnable poll = new Runnable() {
        public void run() {
            addLevel(meter.getAmplitude());
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    /**
     * Initialize drawer's navigation menu
     * @param navigationView - NavigationView reference
     */
    private void initNavigation(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        handleNavigationItem(menuItem);
                        return true;
                    }
                });
    }

    /**
     * Launch an activity based on navigation menu selection. The known items finish this screen
     * before starting their target.
     * @param menuItem selected item
     */
    public void handleNavigationItem(MenuItem menuItem) {
        Class target = null;
        switch (menuItem.getItemId()) {
            case R.id.nav_about: target = AboutActivity.class; break;
            case R.id.nav_decode: target = DecodeActivity.class; break;
            case R.id.nav_encode: target = EncodeActivity.class; break;
            case R.id.nav_list: target = MorseListActivity.class; break;
            case R.id.nav_manual: target = ManualActivity.class; break;
            case R.id.nav_settings: target = SettingsActivity.class; break;
        }
        if (target != null) {
            finish();
            startActivity(new Intent(this, target));
        }
        menuItem.setChecked(true);
        drawerLayout.closeDrawers();
    }

    /**
     * Close activity when hitting hardware back button
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The start/stop button. Without the microphone permission, start only asks for it, and a
     * later press listens once it is granted.
     */
    @Override
    public void onClick(View view) {
        // A press while listening always stops. Otherwise the press either asks for the permission
        // or starts a fresh session.
        if (listening) {
            stopListening();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
        } else {
            // Clears the decoder state, so a new session never joins onto the Morse or a
            // half-measured run from the last one.
            morse = "";
            inTone = letterOpen = wordOpen = false;
            runPolls = 0;
            listening = true;
            listenButton.setText(R.string.listen_stop);
            meter.start();
            // The first reading comes one interval after the press, not at once.
            handler.postDelayed(poll, POLL_INTERVAL);
        }
    }

    private void stopListening() {
        // The poll is removed before the meter stops, so no later addLevel reads a stopped meter.
        // The heard Morse and text stay on screen.
        listening = false;
        listenButton.setText(R.string.listen_start);
        handler.removeCallbacks(poll);
        meter.stop();
    }

    /**
     * Takes one poll's level. A tone shorter than midway between a dot and a dash is a dot. A gap
     * ends the letter at midway between an element gap and a letter gap (a dash), and the word at
     * midway between a letter gap and a word gap (seven dots).
     */
    private void addLevel(double amplitude) {
        // Strictly greater, so an amplitude of exactly 6553 counts as gap.
        boolean tone = amplitude > MAX_AMPLITUDE * THRESHOLD_PERCENT / 100;

        int width = visualizerView.getWidth();
        // The arrays follow the view's current width, and a change in width throws away the trace
        // so far. Before layout the width is 0, so nothing is kept and empty arrays are passed to
        // the view.
        if (levels.length != width) {
            levels = new int[width];
            flags = new int[width];
        }
        if (width > 0) {
            // Shifts every column one place left, dropping the oldest, so the new poll can go in
            // the rightmost column.
            System.arraycopy(levels, 1, levels, 0, width - 1);
            System.arraycopy(flags, 1, flags, 0, width - 1);
            // Scales the amplitude to the view's height: with a height of 200, an amplitude of
            // 16384 gives 100.
            levels[width - 1] = (int) (amplitude * visualizerView.getHeight() / MAX_AMPLITUDE);
            flags[width - 1] = tone ? 1 : 0;
        }
        visualizerView.setData(levels, THRESHOLD_PERCENT, flags);

        // Read on every poll, so the thresholds follow whatever timing MorseEngine last loaded.
        int dot = MorseEngine.dotDuration;
        int dash = MorseEngine.dashDuration;
        if (tone != inTone) {
            if (inTone) {
                // Only the end of a tone run writes an element. For example, with dot 60 and dash
                // 180 the boundary is 120 ms: a run of 5 polls (100 ms) is a dot, and 7 polls (140
                // ms) is a dash.
                morse += (runPolls * POLL_INTERVAL < (dot + dash) / 2) ? "." : "-";
                letterOpen = true;
            }
            inTone = tone;
            // Set to 0 and then counted to 1 just below, so the poll that starts a run is counted
            // in it.
            runPolls = 0;
        }
        // A tone still sounding writes nothing until it ends, so the last element appears only
        // once silence is heard.
        runPolls++;
        if (!inTone) {
            int gap = runPolls * POLL_INTERVAL;
            // With dot 60 and dash 180 this fires at 120 ms, the sixth gap poll. Clearing
            // letterOpen keeps a long gap from adding more spaces.
            if (letterOpen && gap >= (dot + dash) / 2) {
                morse += " ";
                letterOpen = false;
                wordOpen = true;
            }
            // With dot 60 and dash 180 this fires at (180 + 420) / 2 = 300 ms, the fifteenth gap
            // poll. It can only follow a letter break, so a gap before the first element writes
            // nothing.
            if (wordOpen && gap >= (dash + 7 * dot) / 2) {
                morse += "/ ";
                wordOpen = false;
            }
        }
        morseView.setText(morse);
        // The whole string is decoded again on every poll, so the text always matches the Morse
        // shown above it.
        textView.setText(MorseEngine.morseToText(morse));
    }

    /**
     * Initialize main ui and services
     * @param savedInstanceState stores activity instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean dark = sp.getBoolean("pref_dark_theme", false);
        setTheme(dark ? R.style.MorZTheme_Dark : R.style.MorZTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listener);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.baseline_menu_24);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.title_activity_listen);

        NavigationView navView = findViewById(R.id.nvView);
        initNavigation(navView);

        // Loads the timing the heard lengths are read against
        MorseEngine.init(getApplicationContext());

        visualizerView = findViewById(R.id.visualizer);
        morseView = findViewById(R.id.listenMorseText);
        textView = findViewById(R.id.listenText);
        listenButton = findViewById(R.id.listenButton);
        listenButton.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen releases the microphone; listening ends up false, so returning needs
        // another press to start.
        if (listening) {
            stopListening();
        }
    }

    /**
     * Handle ActionBar events
     * @param item - MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
