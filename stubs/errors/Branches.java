package errors;

/** Stand-in for Kotlin's "no when branch matched" failure. */
public final class Branches {
    private Branches() {
    }

    public static void unreachable() {
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
