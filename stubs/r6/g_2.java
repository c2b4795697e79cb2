package r6;

import android.view.View;

/**
 * Stand-in for a Material view that owns an overflow menu popup (renamed): {@code m()} prepares
 * the menu, {@code L.h} is its popup helper, {@code U} a shared marker.
 */
public class g_2 {
    public static final Object U = new Object();
    public final Holder L;
    private final View anchor;
    public boolean prepared;

    public g_2(View anchor) {
        this.anchor = anchor;
        this.L = new Holder(new l.w_2(anchor));
    }

    public void m() {
        prepared = true;
    }

    public static final class Holder {
        public final Object h;

        public Holder(Object h) {
            this.h = h;
        }
    }
}
