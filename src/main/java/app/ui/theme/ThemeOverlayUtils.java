/*
 * Builds the context a custom view should inflate with, so a theme overlay named by a style
 * attribute can reach it. The overlay id comes from the themeOverlay attribute, taken from the
 * view's XML attributes or its default style. If the id is set and is not already the wrapper's
 * theme, the context is wrapped in that overlay, and a theme given on the view through
 * android:theme or the app theme attribute is applied over it.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.pelnonor.morzlite.R;

public abstract class ThemeOverlayUtils {

    private static final int[] themeAttrs = new int[] { android.R.attr.theme, R.attr.theme };
    private static final int[] styleAttrs = new int[] { R.attr.themeOverlay };

    private static int getThemeOverrideId(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, themeAttrs);
        int resourceId = typedArray.getResourceId(0, 0);
        int fallbackResourceId = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        // android:theme wins, and the app attribute is used only when it is unset.
        return (resourceId == 0) ? fallbackResourceId : resourceId;
    }

    private static int getStyleOverrideId(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, styleAttrs, defStyleAttr, defStyleRes);
        int resourceId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return resourceId;
    }

    // Wraps the context in the styled overlay theme, then applies the view's own theme on top
    public static Context wrapWithStyle(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int styleOverrideId = getStyleOverrideId(context, attributeSet, defStyleAttr, defStyleRes);
        // Wrapping is skipped when the context already carries this overlay, so passing an already
        // wrapped context returns it unchanged.
        boolean alreadyThemed = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper)context).getThemeResId() == styleOverrideId;
        if(styleOverrideId != 0 && !alreadyThemed) {
            Context themedContext = new ContextThemeWrapper(context, styleOverrideId);
            int themeOverrideId = getThemeOverrideId(context, attributeSet);
            if(themeOverrideId != 0) {
                // force is true, so the view's own theme overrides any values the overlay set.
                themedContext.getTheme().applyStyle(themeOverrideId, true);
            }
            return themedContext;
        } else {
            return context;
        }
    }
}
