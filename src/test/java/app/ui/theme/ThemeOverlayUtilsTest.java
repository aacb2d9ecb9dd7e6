/*
 * Checks ThemeOverlayUtils.wrapWithStyle against a light MorZTheme base context. The themeOverlay
 * attribute alone switches the context to the dark theme, and a theme attribute from the view
 * (platform or app) wins over the overlay. With no overlay, or an overlay that the context already
 * carries, the same context object comes back. The result is read through isLightTheme.
 */
package app.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import com.pelnonor.morzlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayUtilsTest {

    private static final String DARK = "@style/MorZTheme.Dark";
    private static final String LIGHT = "@style/MorZTheme";
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.MorZTheme);

    @Test
    public void wrapsInTheOverlayWithTheViewsOwnThemeOnTop() {
        // 0 means dark: the overlay alone took effect. The next two lines pass LIGHT as the view's
        // theme under each attribute and expect light again.
        assertEquals(0, isLight(ThemeOverlayUtils.wrapWithStyle(context, attrs(DARK, 0, null), 0, 0)));
        assertEquals(1, isLight(ThemeOverlayUtils.wrapWithStyle(context, attrs(DARK, android.R.attr.theme, LIGHT), 0, 0)));
        assertEquals(1, isLight(ThemeOverlayUtils.wrapWithStyle(context, attrs(DARK, R.attr.theme, LIGHT), 0, 0)));
    }

    @Test
    public void leavesTheContextAloneWithoutAnOverlayOrWhenItIsApplied() {
        assertSame(context, ThemeOverlayUtils.wrapWithStyle(context, Robolectric.buildAttributeSet().build(), 0, 0));
        Context dark = new ContextThemeWrapper(context, R.style.MorZTheme_Dark);
        // This context already has the dark overlay, so no new wrapper is made.
        assertSame(dark, ThemeOverlayUtils.wrapWithStyle(dark, attrs(DARK, 0, null), 0, 0));
    }

    private static AttributeSet attrs(String overlay, int themeAttr, String theme) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet().addAttribute(R.attr.themeOverlay, overlay);
        // themeAttr is used only when a theme is given; otherwise only the overlay attribute is
        // set.
        return (theme == null ? builder : builder.addAttribute(themeAttr, theme)).build();
    }

    private static int isLight(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        // Reduced to 0 or 1 because a true boolean resolves to nonzero data that need not be 1.
        return value.data == 0 ? 0 : 1;
    }
}
