package reporting;

import java.io.IOException;

/** Stand-in for an outlined IOException thrower (thrown undeclared). */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void fail(String message) {
        ErrorReporter.<RuntimeException>sneaky(new IOException(message));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
