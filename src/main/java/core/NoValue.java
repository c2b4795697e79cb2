package core;

/** Kotlin's Unit under another renamed name: VALUE is its only value. */
public final class NoValue {
    public static final kotlin.Unit VALUE = kotlin.Unit.INSTANCE;

    private NoValue() {
    }
}
