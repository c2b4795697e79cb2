/*
 * Formats a number with more decimals as it gets smaller, and trims trailing zeros below 1.
 */
package app.tasks;

import java.util.Arrays;

public final class AmountFormatter {

    /**
     * The formatter parameter is unused. 2.5 gives "2.50", and 0.05 goes from "0.0500" to "0.05".
     * 0.0000004 formats as "0.000000", which trims to "0", and zero, negatives and NaN all return
     * "0".
     */
    public static final String formatAmount(AmountFormatter formatter, double d) {
        if (d >= 1.0d) {
            return String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(d)}, 1));
        }
        if (d >= 0.01d) {
            String formatted = String.format("%.4f", Arrays.copyOf(new Object[]{Double.valueOf(d)}, 1));
            return kotlin.text.StringsKt.trimEnd(kotlin.text.StringsKt.trimEnd(formatted, '0'), '.');
        }
        if (d > 0.0d) {
            String formattedSmall = String.format("%.6f", Arrays.copyOf(new Object[]{Double.valueOf(d)}, 1));
            return kotlin.text.StringsKt.trimEnd(kotlin.text.StringsKt.trimEnd(formattedSmall, '0'), '.');
        }
        return "0";
    }
}
