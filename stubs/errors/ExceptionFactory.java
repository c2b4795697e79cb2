package errors;

/** Stand-in for a library's exception factory type of unknown origin; only carried along. */
public interface ExceptionFactory {
}
