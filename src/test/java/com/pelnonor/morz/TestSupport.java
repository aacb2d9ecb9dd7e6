/*
 * Helpers shared by the tests. startApp and StartAppTest both begin with resetEngine, because
 * MorseEngine keeps static state across tests in the same JVM: its context, its camera and its
 * playback. Moving between screens goes through the real navigation drawer, and the intent it
 * starts is built into the next activity, so the drawer's wiring is tested along the way.
 */
package com.pelnonor.morz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.android.material.navigation.NavigationView;
import com.pelnonor.morzlite.R;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.morse.MorseEngine;

/**
 * What the tests share: a fresh engine, the drawer's way from one screen to the next, and a wait
 * for the engine's playback threads.
 */
final class TestSupport {

    /** Stops playback and drops the engine's first context, so init takes this test's. */
    static void resetEngine() throws Exception {
        // Playback from an earlier test is stopped first; the null target in set below works
        // because appContext is static.
        MorseEngine.release();
        field(MorseEngine.class, "appContext").set(null, null);
    }

    /** Waits up to five seconds for the condition, and reports whether it came. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Up to 5000 one-millisecond sleeps; a sleep can overrun, so the wait may last longer than
        // five seconds.
        for (int i = 0; i < 5000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(1);
        }
        // Checked once more, so a condition that comes true during the last sleep still counts.
        return condition.getAsBoolean();
    }

    /** Starts the launcher screen, as the app starts, with a fresh engine. */
    static EncodeActivity startApp() throws Exception {
        resetEngine();
        // setup runs create, start, resume and visible, so the screen is on show.
        return Robolectric.buildActivity(EncodeActivity.class).setup().get();
    }

    /** Picks a drawer item on the screen, and gives the intent of the screen that it starts. */
    static Intent pickFromDrawer(Activity from, int item) {
        // Without clearing, getNextStartedActivity could return an intent started earlier, such as
        // by an earlier pick.
        shadowOf(from).clearNextStartedActivities();
        ((NavigationView) from.findViewById(R.id.nvView)).getMenu().performIdentifierAction(item, 0);
        // Null if the item started no activity.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Picks a drawer item on the screen and starts the screen that it asks for. */
    static <T extends Activity> T openFromDrawer(Activity from, int item, Class<T> screen) {
        Intent intent = pickFromDrawer(from, item);
        // Fails the test with the component the drawer opened, instead of building the wrong
        // screen.
        if (!intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("the drawer opened " + intent.getComponent());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The camera the engine opened for the torch, or null. */
    static Camera torch() throws Exception {
        return (Camera) field(MorseEngine.class, "camera").get(null);
    }

    /** Waits for the engine's torch to be lit, and reports whether it was. */
    static boolean awaitTorch() throws Exception {
        return await(() -> {
            try {
                // Lit means the engine holds a camera whose parameters are in torch mode.
                return torch() != null
                        && Camera.Parameters.FLASH_MODE_TORCH.equals(torch().getParameters().getFlashMode());
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so reflection failures are
                // rethrown as test failures.
                throw new AssertionError(e);
            }
        });
    }

    /** A private field, opened for reading and writing. */
    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on that class, not inherited ones; pass null
        // as the object when reading or writing a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
