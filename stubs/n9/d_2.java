package n9;

import android.content.Context;

/** Stand-in for the emoji library's drawable request (renamed): {@code a} the context, {@code b} the emoji, {@code c} the size in px. */
public final class d_2 {
    public final Context a;
    public final l9.a_2 b;
    public final float c;

    public d_2(Context context, l9.a_2 emoji, float size) {
        this.a = context;
        this.b = emoji;
        this.c = size;
    }
}
