package t9;

/** Kotlin's Unit under its renamed name: a is its only value. */
public final class o_2 {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;

    private o_2() {
    }
}
