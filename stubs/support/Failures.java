package support;

/** Stand-in for an outlined "cannot create" failure: the message, the class and the cause. */
public final class Failures {
    private Failures() {
    }

    public static void raise(String message, Class<?> type, Throwable cause) {
        throw new RuntimeException(message + type, cause);
    }
}
