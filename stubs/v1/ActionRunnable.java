package v1;

/**
 * Stand-in for a renamed library type of unknown origin: LinkSpan's kind-0 constructor takes it
 * and only checks it for null. Nothing in the app creates one.
 */
public interface ActionRunnable {
}
