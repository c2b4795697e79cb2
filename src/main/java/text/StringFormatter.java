package text;

/** The outlined string concatenation under its renamed name. */
public final class StringFormatter {
    private StringFormatter() {
    }

    public static String concat(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }
}
