package lazyvalue;

/** Stand-in for Kotlin's LazyThreadSafetyMode, in its ordinal order. */
public enum InitMode {
    SYNCHRONIZED, PUBLICATION, NONE
}
