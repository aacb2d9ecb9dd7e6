/*
 * Tests the home screen widget. addWidget creates a widget before each test, and the configure
 * helper drives WidgetConfigure as the widget host would, with the widget id in a configure
 * intent. Saving should finish the screen with RESULT_OK only when the text has Morse and the
 * chosen action is allowed. The tests then read the widget's rendered view to check its text and
 * icon, and click it to see the action carried out. Each widget's settings are kept in the
 * "MorZWidget" preferences, keyed by widget id.
 */
package com.pelnonor.morz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonor.morzlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToneGenerator;

import app.morse.MorseEngine;
import app.morse.WidgetPrefs;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private int id;

    @Before
    public void addWidget() throws Exception {
        // A fresh engine for each test, since its context is static.
        TestSupport.resetEngine();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // The id that every test configures, updates and deletes.
        id = widgets.createWidget(Widget.class, R.layout.widget);
    }

    @Test
    public void aConfiguredWidgetBeepsItsText() throws Exception {
        WidgetConfigure configure = configure("?!", R.id.widgetradioButtonBeep);
        // Saving "?!" leaves the screen open because that text yields no Morse.
        assertFalse(configure.isFinishing()); // no Morse in that text

        ((EditText) configure.findViewById(R.id.widgetAlphaText)).setText("e");
        configure.findViewById(R.id.widgetsaveButton).performClick();
        assertTrue(configure.isFinishing());
        // The host reads RESULT_OK and the same widget id from the result.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        View widget = widgets.getViewFor(id);
        assertEquals("e", ((TextView) widget.findViewById(R.id.widgetText)).getText().toString());
        // The beep action shows the audio icon.
        assertEquals(R.drawable.baseline_audiotrack_24, icon(widget));
        widget.findViewById(R.id.widgetButton).performClick();
        // The widget click reaches the app on the main looper, so the looper is run before waiting
        // for the tone on the playback thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.await(() -> ShadowToneGenerator.getPlayedTones().size() == 1));

        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The delete broadcast goes straight to the widget's provider, which must drop that
        // widget's saved text.
        widgets.getAppWidgetProviderFor(id).onReceive(context, deleted);
        assertFalse(context.getSharedPreferences("MorZWidget", Context.MODE_PRIVATE).contains("WidgetText" + id));
    }

    @Test
    public void flashNeedsTheCamera() {
        WidgetConfigure configure = configure("e", R.id.widgetradioButtonFlash);
        assertFalse(configure.isFinishing());
        // Flash needs the camera, so saving without it asks for the permission and leaves the
        // screen open.
        assertTrue(shadowOf(configure).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.CAMERA));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, the same save now goes through.
        configure.findViewById(R.id.widgetsaveButton).performClick();
        assertTrue(configure.isFinishing());
        assertEquals(R.drawable.baseline_lightbulb_24, icon(widgets.getViewFor(id)));
    }

    @Test
    public void vibrateCanBeTappedAgainAfterFlash() throws Exception {
        WidgetConfigure configure = configure("e", R.id.widgetradioButtonFlash);
        // The flash save above was refused for lack of the camera, so the radio group must still
        // accept a new choice and a new save.
        configure.findViewById(R.id.widgetradioButtonVibrate).performClick();
        configure.findViewById(R.id.widgetsaveButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(R.drawable.baseline_vibration_24, icon(widgets.getViewFor(id)));
        widgets.getViewFor(id).findViewById(R.id.widgetButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The vibrator must play the engine's own pattern for a single dot.
        assertArrayEquals(MorseEngine.buildPattern("."),
                shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void theIconFollowsTheAction() {
        // The mixed case shows that action names are matched without regard to case; an unknown
        // action falls back to the launcher icon.
        String[] actions = {"vibrate", "BEEP", "Flash", "other"};
        int[] icons = {R.drawable.baseline_vibration_24, R.drawable.baseline_audiotrack_24,
                R.drawable.baseline_lightbulb_24, R.mipmap.ic_launcher};
        for (int i = 0; i < actions.length; i++) {
            new WidgetPrefs().saveWidget(context, id, "e", actions[i]);
            // onUpdate is called directly so the saved action is rendered at once.
            new Widget().onUpdate(context, AppWidgetManager.getInstance(context), new int[]{id});
            // The action string is the failure message, naming the case that broke.
            assertEquals(actions[i], icons[i], icon(widgets.getViewFor(id)));
        }
    }

    private WidgetConfigure configure(String text, int action) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup runs the whole lifecycle before the text and action are set.
        WidgetConfigure configure = Robolectric.buildActivity(WidgetConfigure.class, intent).setup().get();
        ((EditText) configure.findViewById(R.id.widgetAlphaText)).setText(text);
        configure.findViewById(action).performClick();
        // The helper saves once itself; a test can then change fields and save again.
        configure.findViewById(R.id.widgetsaveButton).performClick();
        return configure;
    }

    private static int icon(View widget) {
        // The drawable's resource id names which icon the widget shows.
        return shadowOf(((ImageView) widget.findViewById(R.id.widgetButton)).getDrawable()).getCreatedFromResId();
    }
}
