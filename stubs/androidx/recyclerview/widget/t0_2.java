package androidx.recyclerview.widget;

import java.security.GeneralSecurityException;

/**
 * Stand-in for an R8-merged class of Tink helpers: v reports a registry conflict as a
 * GeneralSecurityException (thrown undeclared).
 */
public final class t0_2 {
    public final int kind;

    public t0_2(int kind) {
        this.kind = kind;
    }

    public static void v(String message, Object key) {
        t0_2.<RuntimeException>sneaky(new GeneralSecurityException(message + key));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
