package i5;

/** Stand-in for an R8-outlined helper: a builder started with prefix, value and suffix. */
public final class d_2 {
    private d_2() {
    }

    public static StringBuilder l(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
