/*
 * Runs when a widget is placed and lets the user pick text and an output (vibrate, beep or flash).
 * Saving stores the choice in WidgetPrefs and runs Widget.onUpdate to draw the widget. It then
 * returns RESULT_OK with the widget id, which completes placement. Saving happens only if flash
 * has camera permission and the text converts to non-empty Morse.
 */
package com.pelnonor.morz;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnonor.morzlite.R;

import app.morse.MorseEngine;
import app.morse.WidgetPrefs;

public class WidgetConfigure extends AppCompatActivity {

    private Context context;
    private int appWidgetId;
    private boolean canSave;

    private void applyTheme()
    {
        boolean darkTheme =
                PreferenceManager.getDefaultSharedPreferences(this).
                        getBoolean("pref_dark_theme", false);

        int theme = (darkTheme)?R.style.MorZTheme_Dark: R.style.MorZTheme;
        setTheme(theme);

    }

    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_configure_layout);

        // Set before anything else, so leaving the screen without saving reports cancellation and
        // the host discards the widget.
        setResult(RESULT_CANCELED);
        context = this;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, appWidgetId keeps the field default of 0.
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        Button saveButton = findViewById(R.id.widgetsaveButton);
        MorseEngine.init(context);
        // Asked up front so the permission may already be granted when flash is chosen; the result
        // is ignored here.
        MorseEngine.requestCameraPermission();
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                EditText widgetText =
                        findViewById(R.id.widgetAlphaText);

                RadioGroup radioGroup = findViewById(R.id.widgetradioOptions);
                // Vibrate is the default when neither the beep nor the flash button is checked.
                String action = "vibrate";

                switch(radioGroup.getCheckedRadioButtonId()){
                    case(R.id.widgetradioButtonBeep):
                        action = "beep";

                        break;
                    case(R.id.widgetradioButtonFlash):
                        action = "flash";
                        break;
                }

                canSave = true;
                if(action.equals("flash")){
                    // If the permission call returns false, the click does nothing and the screen
                    // stays open.
                    canSave = MorseEngine.requestCameraPermission();
                }

                if(canSave) {
                    String widgetTextStr = widgetText.getText().toString();

                    // Text that yields no Morse output, such as an empty field, is rejected
                    // silently.
                    boolean validStrLength = MorseEngine.textToMorse(widgetTextStr).length()>0;

                    if(validStrLength) {

                        RemoteViews views = new RemoteViews(
                                context.getPackageName(),
                                R.layout.widget);

                        WidgetPrefs widgetPrefs = new WidgetPrefs();
                        widgetPrefs.saveWidget(
                                context,
                                appWidgetId,
                                widgetTextStr,
                                action

                        );

                        AppWidgetManager appWidgetManager =
                                AppWidgetManager.getInstance(context);

                        // Pushes the bare layout first. Widget.onUpdate then fills in the label,
                        // icon and click intent from the prefs saved above.
                        appWidgetManager.updateAppWidget(appWidgetId, views);

                        Widget widget = new Widget();

                        widget.onUpdate(
                                context,
                                appWidgetManager,
                                new int[]{appWidgetId});

                        Intent resultValue = new Intent();

                        resultValue.putExtra(
                                AppWidgetManager.EXTRA_APPWIDGET_ID,
                                appWidgetId);

                        // The result must carry the same widget id received in the launch intent
                        // for the host to accept the configuration.
                        setResult(RESULT_OK, resultValue);
                        finish();
                    }
                }
            }
        });
    }
}
