package com.pelnonor.morz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.pelnonor.morzlite.R;

import app.morse.MorseEngine;

/**
 * Screen for keying Morse by hand. The dot and dash buttons each play one fixed-length symbol. The
 * hold button keeps the torch, tone or screen image on for as long as it is pressed. The radio
 * group chooses which output is used.
 */
public class ManualActivity extends AppCompatActivity
        implements View.OnClickListener {

    private RadioGroup optionsGroup;
    private ImageView flashImage;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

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
     * Launch an activity based on navigation menu selection
     * @param menuItem selected item
     */
    public void handleNavigationItem(MenuItem menuItem) {
        // Each branch finishes this screen before starting the target, so it does not stay on the
        // back stack beneath it.
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.nav_about:
                // finish current activity
                finish();
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_decode:
                // finish current activity
                finish();
                intent = new Intent(this, DecodeActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_encode:
                // finish current activity
                finish();
                intent = new Intent(this, EncodeActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_list:
                // finish current activity
                finish();
                intent = new Intent(this, MorseListActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_listen:
                // finish current activity
                finish();
                intent = new Intent(this, MorseListernerActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_settings:
                // finish current activity
                finish();
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
        }
        // set as checked
        menuItem.setChecked(true);
        // close drawer
        drawerLayout.closeDrawers();
    }

    /**
     * Close activity when hitting hardware back button
     */
    @Override
    public void onBackPressed() {
        // close activity and return to parent
        finish();
    }

    /**
     * The output follows the radio selection. With no option checked, a dot or dash press does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        String morse;
        switch (view.getId())
        {
            // Dot button
            case R.id.manualDotButton: {
                morse = ".";
                switch (optionsGroup.getCheckedRadioButtonId())
                {
                    // When Flash option is selected play dot morse
                    case R.id.manualFlashRadioButton:
                        MorseEngine.playFlashMorse(morse);
                        break;
                    // When Beep option is selected play dot morse
                    case R.id.manualBeepRadioButton:
                        MorseEngine.playBeeps(morse);
                        break;

                    // Screen output shows the flash image, then hides it after
                    // MorseEngine.dotDuration milliseconds.
                    case R.id.manualScreenRadioButton:
                        flashImage.setVisibility(View.VISIBLE);
                        // A Handler created here is tied to the main thread's looper, so the hide
                        // runs on the UI thread.
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                flashImage.setVisibility(View.INVISIBLE);
                            }
                        };
                        handler.postDelayed(r, MorseEngine.dotDuration);
                        break;
                }
                break;
            }
            // Dash button
            case R.id.manualDashButton: {
                morse = "-";
                switch (optionsGroup.getCheckedRadioButtonId())
                {
                    // When Flash option is selected play dash morse
                    case R.id.manualFlashRadioButton:
                        MorseEngine.playFlashMorse(morse);
                        break;
                    // When Beep option is selected play dash morse
                    case R.id.manualBeepRadioButton:
                        MorseEngine.playBeeps(morse);
                        break;
                    // When Screen option is selected flash the screen
                    case R.id.manualScreenRadioButton:
                        flashImage.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                flashImage.setVisibility(View.INVISIBLE);
                            }
                        };
                        // A dash keeps the image visible for MorseEngine.dashDuration milliseconds
                        // instead of the dot duration.
                        handler.postDelayed(r, MorseEngine.dashDuration);
                        break;
                }
                break;
            }
        }
    }

    /**
     * Initialize main ui and services
     * @param savedInstanceState stores activity instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This Activity is always Dark themed
        setTheme(R.style.MorZTheme_Dark);

        // The theme must be set before this call so the inflated layout uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);

        // Set toolbar as the ActionBar replacement
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Find our drawer view
        drawerLayout = findViewById(R.id.drawer_layout);

        // Activate drawer indicator
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.baseline_menu_24);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Set title
        setTitle(R.string.title_activity_manual);

        // Init navigation menu
        navigationView = findViewById(R.id.nvView);
        initNavigation(navigationView);

        FloatingActionButton flashButton = findViewById(R.id.manualFlashButton);
        flashImage = findViewById(R.id.manualFlashImage);

        // Set on click for the Morse option buttons
        FloatingActionButton manualDotButton = findViewById(R.id.manualDotButton);
        FloatingActionButton manualDashButton = findViewById(R.id.manualDashButton);

        manualDashButton.setOnClickListener(this);
        manualDotButton.setOnClickListener(this);

        optionsGroup = findViewById(R.id.manualOptions);
        // Set on touch listener to support down and up events
        flashButton.setOnTouchListener(new View.OnTouchListener() {
            // Only press, release and cancel are acted on. Returning true consumes every touch
            // event, so the button's own click handling never runs.
            public boolean onTouch(View v, MotionEvent ev) {
                boolean allowed = true;
                if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // In the lite build a press shows a toast and starts no output.
                    if(MorseEngine.isLiteBuild())
                    {
                        allowed = false;
                        Toast.makeText(getApplicationContext(), R.string.pref_summary_removeads, Toast.LENGTH_SHORT).show();
                    }
                    if(allowed) {
                        switch (optionsGroup.getCheckedRadioButtonId()) {
                            // With Flash selected turn ON Torch
                            case R.id.manualFlashRadioButton:
                                MorseEngine.torchOn();
                                break;
                            // With Beep selected start the beep tone from Morse sound player
                            case R.id.manualBeepRadioButton:
                                MorseEngine.startTone();
                                break;
                            // With Screen selected turn ON flash image by setting it visible
                            case R.id.manualScreenRadioButton:
                                flashImage.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
                // Release or cancel turns off every output whatever the selection or build, so
                // changing the radio option mid-press cannot leave the torch or tone running.
                if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    // On release turn OFF Torch, flash image and Morse sound
                    flashImage.setVisibility(View.INVISIBLE);
                    MorseEngine.torchOff();
                    MorseEngine.stopBeep();
                    // Enable radio group selection
                    optionsGroup.setEnabled(true);
                }
                return true;
            }
        });
    }

    /**
     * Handle ActionBar events
     * @param item - MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
