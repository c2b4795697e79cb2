package l9;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the emoji library's sprite-sheet provider (renamed): {@code a} the sheets'
 * drawable ids, {@code b} the decode lock, {@code c} the decoded sheets, {@code d} the tile cache.
 */
public final class b_2 {
    public static final List<Integer> a = new ArrayList<>();
    public static final Object b = new Object();
    public static final SoftReference<Bitmap>[] c = newSheets(16);
    public static final LruCache<Point, Bitmap> d = new LruCache<>(128);

    private b_2() {
    }

    @SuppressWarnings("unchecked")
    private static SoftReference<Bitmap>[] newSheets(int count) {
        return (SoftReference<Bitmap>[]) new SoftReference[count];
    }
}
