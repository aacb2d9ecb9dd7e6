/*
 * Launches the app as the launcher does: it asks the package manager for the package's launch
 * intent, loads the class that intent names and builds that activity with the intent. It then
 * prints the visible text of the window's view tree to standard output. Finally it checks that the
 * first screen is Encode and checks what the first launch stores and requests.
 */
package com.pelnonor.morz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelnonor.morzlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Starts the app as Android does: the launch intent that the manifest names, then that screen,
 * and prints what it shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherOpensTheEncodeScreen() throws Exception {
        // The engine keeps a static context; clearing it makes this start capture the current
        // test's application.
        TestSupport.resetEngine();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Null here would mean no activity is declared as the launcher.
        assertNotNull(launch);
        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();

        System.out.println("Started " + screen.getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");

        assertEquals(EncodeActivity.class, screen);
        assertEquals("Encode", activity.getTitle().toString());
        assertNotNull(((AppCompatActivity) activity).getSupportActionBar());
        assertNotNull(activity.<DrawerLayout>findViewById(R.id.drawer_layout));
        // The first start stores the default word speed, 10.
        assertEquals("10", PreferenceManager.getDefaultSharedPreferences(context).getString("pref_wpm", null));
        // Starting counts as the first launch for the rating reminder.
        assertEquals(1, context.getSharedPreferences("rateapp", 0).getLong("launch_count", 0));
        // The first screen asks for the camera at start.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
    }

    private static void print(View view, String indent) {
        // Only the TextView's own visibility is checked, not that of its parents.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            // An empty EditText shows its hint in parentheses instead; any other empty text view
            // gives an empty string, which is skipped.
            String shown = text.getText().length() > 0 || !(view instanceof EditText)
                    ? text.getText().toString() : "(" + text.getHint() + ")";
            if (shown.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        // Children are printed with the same indent, so the output is a flat list in tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
