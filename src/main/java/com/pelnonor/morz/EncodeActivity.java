/*
 * Screen that turns plain text typed into an input field into Morse and plays it back. Editing the
 * input runs a text watcher that enables the convert button only for non-empty text and resets the
 * output to the hint. Converting writes MorseEngine's result and enables copy, flash, beep and
 * vibrate, each of which acts only while the output is neither empty nor the hint. Creation also
 * seeds preference defaults, checks the rate reminder and asks for camera permission, and each
 * stop releases the engine. Drawer choices open the next screen without finishing this one, and
 * choosing decode hands the current Morse over through EXTRA_TEXT.
 */
package com.pelnonor.morz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.pelnonor.morzlite.R;

import app.morse.MorseEngine;
import app.morse.RateDialog;

public class EncodeActivity extends AppCompatActivity
        implements View.OnClickListener {

    private Button convertButton;
    private EditText plainInput;
    private TextView morseOutput;
    /**
     * Resource hint that also marks empty output in every guard of this class: text equal to it,
     * or empty, counts as no Morse.
     */
    private String hintText;
    /**
     * Assigned in onCreateOptionsMenu, which runs before onPrepareOptionsMenu reads it.
     */
    private MenuItem shareItem;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private NavigationView navigationView;

    /**
     * Set application theme
     */
    private void applyTheme()
    {
        // The preference is read only at creation, so a theme change shows on screens created
        // later. A missing key gives false, the light theme.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean dark = sp.getBoolean("pref_dark_theme", false);
        setTheme(dark ? R.style.MorZTheme_Dark : R.style.MorZTheme);
    }

    /**
     * Disables all four action buttons so that none can act on Morse from an earlier input.
     */
    private void resetMorseOutput()
    {
        morseOutput.setText(hintText);
        setActionButtonsEnabled(false);
    }

    private void setActionButtonsEnabled(boolean enabled)
    {
        // Buttons are looked up on each call. Both clickable and enabled are set so a disabled
        // button neither reacts nor looks active.
        Button copyButton = findViewById(R.id.copyButton);
        Button flashButton = findViewById(R.id.flashButton);
        Button beepButton = findViewById(R.id.beepButton);
        Button vibrateButton = findViewById(R.id.vibrateButton);

        copyButton.setClickable(enabled);
        copyButton.setEnabled(enabled);
        flashButton.setClickable(enabled);
        flashButton.setEnabled(enabled);
        beepButton.setClickable(enabled);
        beepButton.setEnabled(enabled);
        vibrateButton.setClickable(enabled);
        vibrateButton.setEnabled(enabled);
    }

    private void hideKeyboard()
    {
        // A keyboard can only be up while an EditText has focus. Any view's window token works,
        // since the activity has one window.
        if(getCurrentFocus()!=null && getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(plainInput.getWindowToken(), 0);
        }
    }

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
        Intent intent;
        // Unlike the other screens, no branch here calls finish, so this screen stays underneath
        // and back returns to it. For decode, the shown Morse goes into EXTRA_TEXT only when it is
        // a real result; the hint or empty output sends a plain intent, and DecodeActivity then
        // leaves its input empty.
        switch (menuItem.getItemId()) {
            case R.id.nav_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_decode:
                String morseText = morseOutput.getText().toString();
                intent = new Intent(this, DecodeActivity.class);
                if (!hintText.equals(morseText) && !morseText.equals("")) {
                    intent.putExtra(Intent.EXTRA_TEXT, morseText);
                }
                startActivity(intent);
                break;
            case R.id.nav_list:
                intent = new Intent(this, MorseListActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_listen:
                intent = new Intent(this, MorseListernerActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_manual:
                intent = new Intent(this, ManualActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_settings:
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

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        // Read once before the switch; copy, beep, flash and vibrate all use this shown output,
        // not the input.
        String morseText = morseOutput.getText().toString();
        String plainText = plainInput.getText().toString();
        boolean hasOutput = !hintText.equals(morseText) && !morseText.equals("");

        switch (view.getId()) {

            case R.id.convertButton:
                // Empty input does nothing. The converted text replaces the output, and the four
                // action buttons are enabled only when it is neither empty nor equal to the hint.
                if (plainText.length() > 0) {
                    // hide the keyboard
                    hideKeyboard();

                    // convert text to morse
                    morseOutput.setText(MorseEngine.textToMorse(
                            plainInput.getText().toString()));

                    String morse = morseOutput.getText().toString();
                    boolean enable = !hintText.equals(morse) && !morse.equals("");
                    if (enable) {
                        setActionButtonsEnabled(true);
                    }
                }
                break;

            case R.id.clearButton:
                // Clearing fires the watcher with length 0, which disables convert;
                // resetMorseOutput then puts the hint back.
                plainInput.setText("");
                resetMorseOutput();
                break;

            case R.id.copyButton:
                if(hasOutput){
                    MorseEngine.copyToClipboard(morseText);
                }
                break;

            // Each playback or copy is skipped while only the hint or nothing is shown.
            case R.id.beepButton:
                if(hasOutput){
                    MorseEngine.playBeeps(morseText);
                }
                break;

            case R.id.flashButton:
                if(hasOutput){
                    MorseEngine.playFlashMorse(morseText);
                }
                break;

            case R.id.vibrateButton:
                if(hasOutput){
                    MorseEngine.vibrate(morseText);
                }
                break;
        }

    }

    /**
     * Initialize main ui and services
     * @param savedInstanceState stores activity instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme(); // Apply selected theme

        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // use it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_encode);

        // Set toolbar as the ActionBar replacement
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Find our drawer view
        drawerLayout = findViewById(R.id.drawer_layout);

        // Activate drawer indicator
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.baseline_menu_24);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Init navigation menu
        navigationView = findViewById(R.id.nvView);
        initNavigation(navigationView);

        // Set title
        setTitle(R.string.menu_encode);

        // init alpha action buttons
        convertButton = findViewById(R.id.convertButton);
        convertButton.setOnClickListener(this);
        // Starts disabled because the input starts empty; after that the watcher toggles it.
        convertButton.setClickable(false);
        convertButton.setEnabled(false);

        findViewById(R.id.copyButton).setOnClickListener(this);
        findViewById(R.id.flashButton).setOnClickListener(this);
        findViewById(R.id.beepButton).setOnClickListener(this);
        findViewById(R.id.clearButton).setOnClickListener(this);
        findViewById(R.id.vibrateButton).setOnClickListener(this);

        morseOutput = findViewById(R.id.morseText);
        plainInput = findViewById(R.id.alphaText);

        morseOutput.setMovementMethod(new ScrollingMovementMethod());
        hintText = getString(R.string.morsetext_hint);

        // Hint shown with actions off is the same state resetMorseOutput produces.
        setActionButtonsEnabled(false);

        // listen for changes to alpha text
        plainInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // check to enable/disable buttons based on text length
                boolean enable = s.length() > 0;
                // Runs on every edit, including setText from the intent and clear, so any change
                // drops the previous Morse.
                convertButton.setClickable(enable);
                convertButton.setEnabled(enable);
                resetMorseOutput();
            }
        });

        // Initialize Morse engine
        MorseEngine.init(this);
        // Filter text size for Lite version
        if(MorseEngine.isLiteBuild())
        {
            // The lite build caps input at 100 characters. setFilters replaces any earlier
            // filters, and since TextView filters also apply to setText, intent text set below is
            // cut to 100 as well.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(100);
            plainInput.setFilters(filterArray);
        }

        // check if sent intent has text, put it in the input
        Intent intent = getIntent();
        // Extras can be present without EXTRA_TEXT. Setting the text runs the watcher, enabling
        // convert without converting.
        if (intent.getExtras() != null) {
            plainInput.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        }

        // Set default preferences
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // setDefaultValues just above passes readAgain false, so defaults are written only once
        // and never overwrite saved choices. The reminder check and camera permission request run
        // last, after the screen is built.
        RateDialog.checkRateReminder(this);

        MorseEngine.requestCameraPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The engine is released each time this screen stops being visible, not only when it is
        // destroyed.
        MorseEngine.release();
    }

    /**
     * Create ActionBar menu
     * @param menu - Menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate menu layout and add items to action bar if it is there
        getMenuInflater().inflate(R.menu.menu, menu);
        // Get share item
        shareItem=menu.findItem(R.id.action_share);
        return true;
    }

    /**
     * Handle ActionBar events
     * @param item - MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_share:
                // Share morse text
                String morseText = morseOutput.getText().toString();
                String plainText = plainInput.getText().toString();

                // Shares the Morse result first and the plain text it came from second; nothing is
                // shared while the hint or empty output is shown.
                boolean hasText = !hintText.equals(morseText) && !morseText.equals("");
                if(hasText){
                    MorseEngine.shareText(morseText, plainText);
                }

                return true;
            case android.R.id.home:
                // onCreate replaced the home indicator with a menu icon, so this opens the drawer
                // instead of navigating up.
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        String morseText = morseOutput.getText().toString();
        // Uses the same hint-or-empty test as onClick, so sharing stays disabled until Morse is
        // shown.
        boolean hasText = !hintText.equals(morseText) && !morseText.equals("");
        if(hasText){
            shareItem.setEnabled(true);
        }
        else{
            shareItem.setEnabled(false);
        }
        return true;
    }
}
