package lazyvalue;

/** Stand-in for Kotlin's "not initialized yet" marker. */
public final class Unset {
    public static final Unset INSTANCE = new Unset();

    private Unset() {
    }
}
