package format;

import android.util.Log;

/** Stand-in for an outlined "log prefix + detail" helper. */
public final class StringFormatter {
    private StringFormatter() {
    }

    public static void logPrefixed(String prefix, String detail, String tag) {
        Log.e(tag, prefix + detail);
    }
}
