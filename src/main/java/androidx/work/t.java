package androidx.work;

/** WorkManager's Logger under its renamed name: c() is get(), d() tagWithPrefix, b() error. */
public final class t {
    private static final t INSTANCE = new t();

    private t() {
    }

    public static t c() {
        return INSTANCE;
    }

    public static String d(String tag) {
        return Logger.tagWithPrefix(tag);
    }

    public void b(String tag, String message, Throwable throwable) {
        Logger.get().error(tag, message, throwable);
    }
}
