/*
 * Screen that turns Morse typed into an input field into plain text. Dot, dash, space and slash
 * buttons append symbols to the input. Every change to the input, whether typed or appended, runs
 * a text watcher that enables the decode button only for non-empty input and puts the hint back in
 * the output view. The decode button writes MorseEngine's result into the output, and the copy
 * button and the share menu item act only while that output is neither empty nor the hint. Text
 * passed in the launching intent's EXTRA_TEXT is placed in the input at creation, and drawer
 * choices finish this screen before opening another.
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

/**
 * One onClick serves every button on the screen, told apart by view id, while the toolbar home
 * icon is routed to the navigation drawer in onOptionsItemSelected.
 */
public class DecodeActivity extends AppCompatActivity
        implements View.OnClickListener {

    private Button decodeButton;
    private TextView decodedTextView;
    /**
     * Resource hint that also marks an empty result: output equal to it, or empty, counts as
     * nothing to copy or share. It is set in onCreate before any handler reads it.
     */
    private String hintText;
    private DrawerLayout drawerLayout;
    /**
     * Assigned in onCreateOptionsMenu, which runs before onPrepareOptionsMenu reads it.
     */
    private MenuItem shareItem;
    private EditText morseInput;
    private Toolbar toolbar;
    private NavigationView navigationView;

    /**
     * Set application theme
     */
    private void applyTheme()
    {
        // The preference is read only when the activity is created, so a changed theme shows on
        // screens created afterwards. A missing key gives false, which means the light theme.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean dark = sp.getBoolean("pref_dark_theme", false);
        setTheme(dark ? R.style.MorZTheme_Dark : R.style.MorZTheme);
    }

    /**
     * Called on every input edit and on clear, so a result never stays on screen once the input it
     * came from has changed.
     */
    private void resetDecodedText()
    {
        decodedTextView.setText(hintText);
        setCopyButtonsEnabled(false);
    }

    private void setCopyButtonsEnabled(boolean enabled)
    {
        // The button is looked up on each call instead of being cached. Setting both clickable and
        // enabled makes it neither react nor look active when off.
        Button copyButton = findViewById(R.id.copyDecodedButton);
        copyButton.setClickable(enabled);
        copyButton.setEnabled(enabled);
    }

    private void hideKeyboard()
    {
        // A soft keyboard can only be up while an EditText has focus. The output view's window
        // token works here because all views in the activity share one window.
        if(getCurrentFocus()!=null && getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(decodedTextView.getWindowToken(), 0);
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
        // Each branch finishes this screen and then starts the next. finish only marks the
        // activity for closing, so startActivity still runs from it, and the new screen replaces
        // this one instead of stacking on it. An id with no case, such as this screen's own entry,
        // only checks the item and closes the drawer.
        switch (menuItem.getItemId()) {
            case R.id.nav_about:
                // finish current activity
                finish();
                intent = new Intent(this, AboutActivity.class);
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
            case R.id.nav_manual:
                // finish current activity
                finish();
                intent = new Intent(this, ManualActivity.class);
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
     * Lint's API-level check is suppressed for this handler.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        // hasOutput is taken from the output as it stands at the click, before any append below
        // changes the input.
        String morse = morseInput.getText().toString();
        String output = decodedTextView.getText().toString();
        boolean hasOutput = !hintText.equals(output) && !output.equals("");

        switch (view.getId()) {
            // handle different events in case the button was clicked
            case R.id.decodeButton:
                // Empty input does nothing. Otherwise the engine's text replaces the hint, and
                // copy is enabled only if that text is neither empty nor equal to the hint.
                if (morse.length() > 0) {
                    // hide the keyboard
                    hideKeyboard();

                    // get morse and decode it
                    decodedTextView.setText(MorseEngine.morseToText(morse));

                    // enable copy button when there is decoded text
                    String text = decodedTextView.getText().toString();
                    boolean enable = !hintText.equals(text) && !text.equals("");
                    if (enable) {
                        setCopyButtonsEnabled(true);
                    }
                }
                break;

            // Appending edits the input, so the text watcher runs as well, enabling the decode
            // button and resetting the output.
            case R.id.spaceButton:
                morseInput.append(" ");
                if(hasOutput){
                    resetDecodedText();
                }
                break;
            case R.id.slashButton:
                morseInput.append("/");
                if(hasOutput){
                    resetDecodedText();
                }
                break;
            case R.id.dashButton:
                morseInput.append("-");
                if(hasOutput){
                    resetDecodedText();
                }
                break;
            case R.id.dotButton:
                morseInput.append(".");
                if(hasOutput){
                    resetDecodedText();
                }
                break;

            // delete button clicked
            case R.id.clearMorseButton:
            // Clearing fires the watcher with length 0, which disables the decode button.
            morseInput.setText("");
            resetDecodedText();
                break;

            // copy button clicked, copy decoded text to clipboard
            case R.id.copyDecodedButton:
                // Only a real result is copied, never the hint text.
                if(hasOutput){
                    MorseEngine.copyToClipboard(output);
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

        // applyTheme runs before super.onCreate and setContentView so that the inflated views pick
        // up the chosen theme.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decode);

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
        setTitle(R.string.title_activity_decode);

        // Initialize Morse engine
        MorseEngine.init(getApplicationContext());

        // The symbol and clear buttons share onClick with the decode and copy buttons set up
        // below.
        findViewById(R.id.dotButton).setOnClickListener(this);
        findViewById(R.id.dashButton).setOnClickListener(this);
        findViewById(R.id.spaceButton).setOnClickListener(this);
        findViewById(R.id.slashButton).setOnClickListener(this);
        findViewById(R.id.clearMorseButton).setOnClickListener(this);

        // init morse action buttons
        decodeButton = findViewById(R.id.decodeButton);
        decodeButton.setOnClickListener(this);
        // Starts disabled because the input starts empty; after that the watcher toggles it.
        decodeButton.setClickable(false);
        decodeButton.setEnabled(false);

        Button copyButton = findViewById(R.id.copyDecodedButton);
        copyButton.setOnClickListener(this);

        // In the lite build input is capped at 100 characters. setFilters replaces any filters the
        // field already had. Because TextView filters also apply to setText, Morse arriving in the
        // intent below is cut to 100 characters too.
        morseInput = findViewById(R.id.decodeMorseText);
        // Filter text size for Lite version
        if(MorseEngine.isLiteBuild())
        {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(100);
            morseInput.setFilters(filterArray);
        }

        decodedTextView = findViewById(R.id.decodedMorseText);

        hintText = getString(R.string.morsetext_hint);
        decodedTextView.setMovementMethod(new ScrollingMovementMethod());
        // Hint shown and copy off is the same state that resetDecodedText produces.
        setCopyButtonsEnabled(false);

        // listen for changes to morse text
        morseInput.addTextChangedListener(new TextWatcher() {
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
                // Any edit drops the previous result, since it no longer matches the input.
                decodeButton.setClickable(enable);
                decodeButton.setEnabled(enable);
                resetDecodedText();
            }
        });

        // check if sent intent has text, put it in the input
        Intent intent = getIntent();
        // Extras can be present without EXTRA_TEXT. Setting the text here runs the watcher, so
        // passed-in Morse arrives with the decode button enabled but not yet decoded.
        if (intent.getExtras() != null) {
            morseInput.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        }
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
        // Returning true shows the inflated menu.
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
                // Share decoded text
                String decodedText = decodedTextView.getText().toString();
                String morse = morseInput.getText().toString();
                // Shares the decoded text first and the Morse it came from second, the same
                // result-then-source order EncodeActivity uses.
                boolean hasText = !hintText.equals(decodedText) && !decodedText.equals("");
                if(hasText){
                    MorseEngine.shareText(decodedText, morse);
                }

                return true;
            case android.R.id.home:
                // onCreate replaced the home indicator with a menu icon, so this opens the drawer
                // from the start edge instead of navigating up.
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Uses the same hint-or-empty test as onClick, so the share item stays disabled until a
        // result is shown.
        String decodedText = decodedTextView.getText().toString();
        boolean hasText = !hintText.equals(decodedText) && !decodedText.equals("");
        if(hasText){
            shareItem.setEnabled(true);
        }
        else{
            shareItem.setEnabled(false);
        }
        return true;
    }
}
