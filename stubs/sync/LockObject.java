package sync;

/**
 * Stand-in for a plain monitor object that a library synchronizes on.
 */
public final class LockObject {
}
