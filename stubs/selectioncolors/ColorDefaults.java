package selectioncolors;

import kotlin.jvm.functions.Function0;

/**
 * Stand-in for the default factory of the text-selection colors composition local.
 */
public final class ColorDefaults {
    public static final Function0<SelectionColors> colorProvider = () -> SelectionColorsDefaults.defaultColors;

    private ColorDefaults() {
    }
}
