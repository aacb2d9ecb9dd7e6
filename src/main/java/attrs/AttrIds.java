package attrs;

import com.pelnonor.morzlite.R;

/**
 * App-namespace attribute ids read by ThemeOverlayUtils: appcompat's theme and the app's own
 * themeOverlay.
 */
public final class AttrIds {
    public static final int theme = R.attr.theme;
    public static final int themeOverlay = R.attr.themeOverlay;
}
