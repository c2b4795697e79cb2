package strings;

/** Stand-in for Kotlin's CharSequence.trim() under a renamed helper. */
public final class StringUtils {
    private StringUtils() {
    }

    public static CharSequence trim(CharSequence text) {
        return text.toString().trim();
    }
}
