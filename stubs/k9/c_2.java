package k9;

/** Stand-in for the emoji library's manager (renamed): {@code c} the installed provider, {@code b} its lock. */
public final class c_2 {
    public static volatile Object c;
    public static final Object b = new Object();

    private c_2() {
    }

    public static void install(Object provider) {
        c = provider;
    }
}
