/*
 * Checked exception that passes its message and cause straight to Exception.
 */
package app.security;

public final class SecureException extends Exception {
    public SecureException(String message, Throwable cause) {
        super(message, cause);
    }
}
