package com.pelnonor.morz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.pelnonor.morzlite.R;

/**
 * Drawer-based screen that shows the about layout. The drawer menu is the only way to reach the
 * other screens from here.
 */
public class AboutActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;

    /**
     * Reads the saved dark-theme preference and falls back to the light theme when the key has
     * never been written.
     */
    private void applyTheme()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean dark = sp.getBoolean("pref_dark_theme", false);
        setTheme(dark ? R.style.MorZTheme_Dark : R.style.MorZTheme);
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
                        // Returning true tells the NavigationView the selection was handled.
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
        // back stack beneath it. An id with no case still gets checked and closes the drawer.
        Intent intent;
        switch (menuItem.getItemId()) {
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
     * Initialize main ui and services
     * @param savedInstanceState stores activity instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, or the inflated views keep the theme
        // declared in the manifest.
        applyTheme(); // Apply selected theme

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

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
        setTitle(R.string.title_activity_about);

        // Init navigation menu
        NavigationView navView = findViewById(R.id.nvView);
        initNavigation(navView);
    }

    /**
     * Handle ActionBar events
     * @param item - MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button opens the drawer instead of navigating up, matching the drawer
            // indicator set in onCreate.
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
