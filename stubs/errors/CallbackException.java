package errors;

/** Stand-in for a library exception that carries the factory it was raised for. */
public final class CallbackException extends RuntimeException {
    public final ExceptionFactory factory;

    public CallbackException(ExceptionFactory factory, String message) {
        super(message);
        this.factory = factory;
    }
}
