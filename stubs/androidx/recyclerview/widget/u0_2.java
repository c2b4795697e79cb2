package androidx.recyclerview.widget;

import java.util.LinkedHashSet;
import java.util.Map;


/** An R8 grab-bag of outlined helpers, under its renamed name. */
public final class u0_2 {
    private u0_2() {
    }

    /** Whether an algorithm that is not FIPS-approved may be used (kind 1): only outside FIPS mode. */
    public static boolean a(int kind) {
        return !com.google.crypto.tink.config.internal.TinkFipsUtil.useOnlyFips();
    }

    /** Appends a Compose color's text, then the given text. */
    public static void v(long color, String text, StringBuilder builder) {
        builder.append(colors.ColorOps.format(color)).append(text);
    }

    /** Puts the last column of a table and starts its (empty) set of foreign keys. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static LinkedHashSet q(Map map, String name, Object column) {
        map.put(name, column);
        return new LinkedHashSet();
    }

    /** Outlined hash step: (acc + text's hash) * multiplier. */
    public static int h(int acc, int multiplier, String text) {
        return (acc + text.hashCode()) * multiplier;
    }
}
