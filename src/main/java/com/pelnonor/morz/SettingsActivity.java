/*
 * Hosts the app's preference screen inside a PreferenceActivity and uses an AppCompatDelegate to
 * add a toolbar, a navigation drawer and AppCompat theming on top of it. onCreate loads the
 * preferences XML, sets enabled states and swaps list entries depending on the build, then builds
 * the toolbar and drawer. While the activity is resumed it listens for shared-preference changes:
 * it refreshes summaries, reloads MorseEngine timing, enforces that the Farnsworth character speed
 * is at least the word speed, and restarts the app when the dark theme is toggled. Drawer items
 * finish this screen and start the chosen activity.
 */
package com.pelnonor.morz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.pelnonor.morzlite.R;

import app.morse.MorseEngine;

/**
 * Implements both listener interfaces so the screen can react to individual preference edits and
 * to any write to the default SharedPreferences.
 */
public class SettingsActivity
        extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener
{

    /**
     * Created lazily by getDelegate(); every AppCompat-related override below routes through this
     * single instance, so it must be the same object for the whole lifecycle.
     */
    private AppCompatDelegate delegate;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;

    /**
     * Reads the same "pref_dark_theme" flag that onSharedPreferenceChanged reacts to; it must run
     * before any view is inflated for the chosen style to take effect.
     */
    private void applyTheme()
    {
        boolean darkTheme =
                PreferenceManager.getDefaultSharedPreferences(this).
                getBoolean("pref_dark_theme", false);

        int theme = (darkTheme)?R.style.MorZTheme_Dark: R.style.MorZTheme;
        setTheme(theme);

    }

    /**
     * Prompts only when value is below minSpeed; pressing OK raises the stored "pref_sspeed" to
     * minSpeed. For example, word speed 20 with character speed 18 shows the dialog, and OK stores
     * "20".
     */
    private void showInvalidSpeedDialog(
            final int minSpeed,final int value)
    {
        if(value<minSpeed){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.invalid_sspeed_title);
            alertDialog.setMessage(getString(R.string.invalid_sspeed_description));
            alertDialog.setButton( DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The commit below fires onSharedPreferenceChanged again with key
                    // "pref_sspeed"; the values are then equal, so the below-minimum test fails
                    // and the dialog is not shown again.
                    SharedPreferences sharedPref =
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    String newspeed = Integer.toString(minSpeed);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("pref_sspeed",newspeed);
                    editor.commit();
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Passing a null callback creates a delegate that is bound only to this activity.
     */
    private AppCompatDelegate getDelegate() {
        if(delegate==null){
            delegate = AppCompatDelegate.create(this,null);
        }
        return delegate;
    }

    private void setupNavigationView(NavigationView nv){
        nv.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        navigateToItem(menuItem);
                        return true;
                    }
                }
        );
    }

    public ActionBar getSupportActionBar(){
        return getDelegate().getSupportActionBar();
    }

    /**
     * Each recognised item finishes this activity before starting the target, so Settings is not
     * left on the back stack. An unrecognised id starts nothing, but the item is still checked and
     * the drawer still closes.
     */
    public void navigateToItem(MenuItem menuItem)
    {
        Class clazz;

        switch(menuItem.getItemId()){
            case (R.id.nav_decode):
                clazz = DecodeActivity.class;
                finish();

                Intent decodeActivityIntent= new Intent(this,clazz);
                startActivity(decodeActivityIntent);

                break;
            case(R.id.nav_encode):
                clazz = EncodeActivity.class;
                finish();
                Intent encodeActivityIntent = new Intent(this,clazz);
                startActivity(encodeActivityIntent);

                break;
            case(R.id.nav_list):
                clazz = MorseListActivity.class;
                finish();
                Intent listActivityIntent = new Intent(this,clazz);
                startActivity(listActivityIntent);
                break;
            case(R.id.nav_listen):
                clazz = MorseListernerActivity.class;
                finish();
                Intent listenerActivityIntent = new Intent(this,clazz);
                startActivity(listenerActivityIntent);

                break;
            case(R.id.nav_manual):
                clazz = ManualActivity.class;
                finish();
                Intent manualActivityIntent = new Intent(this,clazz);
                startActivity(manualActivityIntent);

                break;
            case(R.id.nav_about):
                clazz = AboutActivity.class;
                finish();
                Intent aboutActivityIntent = new Intent(this,clazz);
                startActivity(aboutActivityIntent);

                break;

        }

        menuItem.setChecked(true);
        drawerLayout.closeDrawers();
    }

    public void setSupportActionBar(Toolbar toolbar){
        getDelegate().setSupportActionBar(toolbar);
    }

    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().setContentView(view, layoutParams);
    }
    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().addContentView(view, layoutParams);
    }

    public MenuInflater getMenuInflater()
    {
        return getDelegate().getMenuInflater();
    }

    public void invalidateOptionsMenu()
    {
        getDelegate().invalidateOptionsMenu();
    }

    /**
     * Only finishes the activity; the drawer is not closed first and no other screen is started.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        getDelegate().onConfigurationChanged(configuration);
    }

    /**
     * Order matters: the theme is set first, then the delegate's view factory is installed and its
     * onCreate runs, all before super.onCreate, so AppCompat handles view inflation and applies
     * the theme.
     */
    public void onCreate(Bundle bundle) {

        applyTheme();
        getDelegate().installViewFactory();
        getDelegate().onCreate(bundle);
        super.onCreate(bundle);

        addPreferencesFromResource(R.xml.preferences);
        // The character-speed preference starts enabled only when Farnsworth timing is on;
        // onSharedPreferenceChanged keeps it in step later.
        Preference sspeedPreference = findPreference("pref_sspeed");

        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean isEnabled = sharedPref.getBoolean("pref_use_farnsworth", false);

        if(isEnabled){
            sspeedPreference.setEnabled(true);
        }else{
            sspeedPreference.setEnabled(false);
        }

        // Goes through the delegate override, so the layout supplying the toolbar, drawer and
        // navigation view replaces the default PreferenceActivity content.
        setContentView(R.layout.activity_settings);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);

        this.drawerLayout = findViewById(R.id.drawer_layout);
        ActionBar actionBar = getSupportActionBar();
        // The home button shows a menu icon and opens the drawer in onOptionsItemSelected instead
        // of navigating up.
        actionBar.setHomeAsUpIndicator(R.drawable.baseline_menu_24);
        actionBar.setDisplayHomeAsUpEnabled(true);

        this.navigationView = findViewById(R.id.nvView);
        setupNavigationView(this.navigationView);
        setTitle(R.string.menu_settings);

        // Lite builds lock Farnsworth timing and offer a reduced word-speed list; full builds
        // blank out and disable the "buy_full" entry.
        if(MorseEngine.isLiteBuild()){
            Preference pref = findPreference("pref_use_farnsworth");
            pref.setEnabled(false);

            ListPreference listpref = (ListPreference)findPreference("pref_wpm");
            listpref.setEntries(R.array.pref_wpm_items_lite);
            listpref.setEntryValues(R.array.pref_wpm_itemvalues_lite);
        }else{
            Preference pref = findPreference("buy_full");
            pref.setEnabled(false);
            pref.setSummary("");
            pref.setTitle("");
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        if (menuItem.getItemId() == android.R.id.home) {
            this.drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Unregisters the listener registered in onResume, so changes written while this screen is not
     * in the foreground do not trigger its handler.
     */
    protected void onPause() {
        super.onPause();

        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        getDelegate().onPostCreate(bundle);
    }

    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    /**
     * Releases the engine, then returns false, which tells the preference framework not to persist
     * the new value.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        MorseEngine.release();
        return false;
    }

    protected void onResume() {
        super.onResume();

        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Reads every timing value on each call, whatever the key. The parseInt calls assume numeric
     * strings, and the defaults "10" and "18" apply when a key is absent.
     */
    public void onSharedPreferenceChanged(SharedPreferences
                                                  sharedPreferences, String key) {
        Preference wpmPreference = findPreference("pref_wpm");
        Preference sspeedPreference = findPreference("pref_sspeed");
        int wpm = Integer.parseInt(sharedPreferences.getString("pref_wpm", "10"));
        int sspeed = Integer.parseInt(sharedPreferences.getString(
                "pref_sspeed", "18"));
        boolean usingFarnsworth = sharedPreferences.getBoolean(
                "pref_use_farnsworth", false);

        // Set summary to be the user-description for the selected value
        if (key.equals("pref_wpm")){
            wpmPreference.setSummary(String.valueOf(wpm));
            MorseEngine.loadTiming();
        }
        if (key.equals("pref_sspeed")){
            sspeedPreference.setSummary(String.valueOf(sspeed));
            MorseEngine.loadTiming();
        }
        if (key.equals("pref_use_farnsworth")){
            if(usingFarnsworth){
                sspeedPreference.setEnabled(true);
            }else{
                sspeedPreference.setEnabled(false);
            }
            MorseEngine.loadTiming();
        }
        // Runs for any changed key while Farnsworth is on, passing word speed as the minimum and
        // character speed as the value checked against it.
        if(usingFarnsworth){
            showInvalidSpeedDialog(wpm,sspeed);
        }

        // The theme is applied only when an activity is created, so the app restarts from
        // EncodeActivity in a cleared task to rebuild its screens with the new style.
        if (key.equals("pref_dark_theme"))
        {
            this.finish();
            Intent intent = new Intent(this, EncodeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    /**
     * Forwards the title to the delegate so that the AppCompat toolbar shows it.
     */
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }
}
