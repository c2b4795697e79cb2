package mac;

import java.security.GeneralSecurityException;

/**
 * Stand-in for the outlined throw helpers of a library: logError fails a requirement
 * (IllegalArgumentException), logFailure a security check (GeneralSecurityException, thrown
 * undeclared).
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void logError(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void logFailure(String message) {
        ErrorReporter.<RuntimeException>sneaky(new GeneralSecurityException(message));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
