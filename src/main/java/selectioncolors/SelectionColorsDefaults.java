/*
 * Holds fallback selection colors, one base color for handles and that color at 40% alpha for the
 * background, plus a local-value provider.
 */
package selectioncolors;

import colors.ColorFactory;
import colors.ColorOps;

import runtime.LocalValue;

public abstract class SelectionColorsDefaults {
    public static final LocalValue selectionColorsProvider = new LocalValue(ColorDefaults.colorProvider);
    public static final SelectionColors defaultColors;

    static {
        long c = ColorFactory.fromArgb(4282550004L);
        defaultColors = new SelectionColors(c, ColorOps.withAlpha(c, 0.4f));
    }
}
