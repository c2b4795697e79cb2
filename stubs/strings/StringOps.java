package strings;

/** Stand-in for Kotlin's String.endsWith(suffix, ignoreCase) under a renamed helper. */
public final class StringOps {
    private StringOps() {
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }
}
