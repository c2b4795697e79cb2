package lazyvalue;

/** Stand-in for Kotlin's Lazy under a renamed name. */
public interface LazyValue {
    Object getValue();
}
