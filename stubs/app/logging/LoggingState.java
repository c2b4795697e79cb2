package app.logging;

/** Stand-in for the type of a shared static the grab-bag declares and never reads (origin unknown). */
public final class LoggingState {
}
