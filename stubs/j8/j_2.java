package j8;

/** Stand-in for an R8-outlined thrower (renamed): raises the message as an IllegalStateException. */
public final class j_2 {
    private j_2() {
    }

    public static void s(String message) {
        throw new IllegalStateException(message);
    }
}
