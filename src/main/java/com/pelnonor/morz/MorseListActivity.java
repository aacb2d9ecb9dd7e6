/*
 * Lists every letter and digit with its Morse code in a ListView, under a toolbar and a navigation
 * drawer that are shared in form with the other screens. onCreate reads the dark theme preference
 * once and uses it twice: to pick the activity theme before the views are made, and to tell
 * MorseListAdapter which row backgrounds to use. The drawer and the toolbar's home button both
 * work through drawerLayout, which onCreate must set before any menu event can arrive.
 */
package com.pelnonor.morz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.pelnonor.morzlite.R;

import app.morse.MorseEngine;
import app.morse.MorseListAdapter;

/**
 * Screen that lists every letter and digit with its Morse code. Each row can copy, flash, beep or
 * vibrate its own code.
 */
public class MorseListActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used by both handleNavigationItem and onOptionsItemSelected, so it is
     * null until onCreate has run.
     */
    private DrawerLayout drawerLayout;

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
        // There is no case for nav_list, so choosing this screen's own item leaves target null:
        // nothing starts, and the item is only checked and the drawer closed. DrawerTest relies on
        // this by expecting no started intent for a screen's own item.
        switch (menuItem.getItemId()) {
            case R.id.nav_about: target = AboutActivity.class; break;
            case R.id.nav_decode: target = DecodeActivity.class; break;
            case R.id.nav_encode: target = EncodeActivity.class; break;
            case R.id.nav_listen: target = MorseListernerActivity.class; break;
            case R.id.nav_manual: target = ManualActivity.class; break;
            case R.id.nav_settings: target = SettingsActivity.class; break;
        }
        if (target != null) {
            // Finishing first keeps this screen off the back stack, so Back from the target screen
            // does not return here.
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
     * Initialize main ui and services
     * @param savedInstanceState stores activity instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, and the adapter picks its row backgrounds from
        // the same value.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored value the light theme is used, for example on a fresh install.
        boolean dark = sp.getBoolean("pref_dark_theme", false);
        setTheme(dark ? R.style.MorZTheme_Dark : R.style.MorZTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);

        ActionBar actionBar = getSupportActionBar();
        // The home button shows a menu icon instead of an up arrow, and a press on it reaches
        // onOptionsItemSelected as android.R.id.home.
        actionBar.setHomeAsUpIndicator(R.drawable.baseline_menu_24);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.title_activity_list);

        NavigationView navView = findViewById(R.id.nvView);
        initNavigation(navView);

        // The row buttons play through the engine
        MorseEngine.init(getApplicationContext());

        ListView listView = findViewById(R.id.morseList);
        // Each entry of alpha_codes becomes one row in letterlist_layout, and dark selects the row
        // backgrounds that match the theme set above.
        listView.setAdapter(new MorseListAdapter(this, R.layout.letterlist_layout, R.id.letterlistA,
                getResources().getStringArray(R.array.alpha_codes), dark));
    }

    /**
     * Handle ActionBar events
     * @param item - MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Here home opens the drawer from the start edge and does not navigate up; every other
        // item falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
