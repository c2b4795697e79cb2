package errors;

/** Stand-in for an outlined "prefix + number" message helper. */
public final class StringFormatter {
    private StringFormatter() {
    }

    public static String format(int value, String prefix) {
        return prefix + value;
    }
}
