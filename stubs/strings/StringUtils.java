package strings;

/** Stand-in for Kotlin's CharSequence.trim() and String.take(n) under renamed helpers. */
public final class StringUtils {
    private StringUtils() {
    }

    public static CharSequence trim(CharSequence text) {
        return text.toString().trim();
    }

    public static String take(int count, String text) {
        return text.substring(0, Math.min(count, text.length()));
    }
}
