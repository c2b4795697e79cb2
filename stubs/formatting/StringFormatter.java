package formatting;

/** Stand-in for R8's outlined hashCode steps of Kotlin data classes: (acc + hash(value)) * multiplier. */
public final class StringFormatter {
    private StringFormatter() {
    }

    public static int combineInt(int value, int acc, int multiplier) {
        return (acc + Integer.hashCode(value)) * multiplier;
    }

    public static int combineLong(int acc, int multiplier, long value) {
        return (acc + Long.hashCode(value)) * multiplier;
    }
}
