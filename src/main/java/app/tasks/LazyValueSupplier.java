/*
 * Supplies a value on demand for ten branches chosen by kind. Six branches delegate to static
 * helpers on activities, a view or the Tor manager. One reports the activity fully drawn, one
 * walks a linked chain to its end, one returns the target itself, and the default builds an emoji
 * drawable. For that drawable, decoded sprite sheets are held softly per sheet index, and cut
 * tiles are kept in an LRU cache keyed by sheet and row, so repeat requests skip both decoding and
 * cropping.
 */
package app.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.veldato.AddGroupMembersActivity;
import com.veldato.LockActivity;
import com.veldato.SecurityModeActivity;
import com.veldato.SettingsActivity;
import com.veldato.crypto.TorManager;
import com.veldato.views.MediaKeyboardView;

import java.lang.ref.SoftReference;

public final class LazyValueSupplier implements kotlin.jvm.functions.Function0<Object> {
    public final int kind;
    public final Object target;

    public LazyValueSupplier(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AddGroupMembersActivity.i((AddGroupMembersActivity) this.target);
            case 1:
                return LockActivity.j((LockActivity) this.target);
            case 2:
                return SecurityModeActivity.e((SecurityModeActivity) this.target);
            case 3:
                return SettingsActivity.o((SettingsActivity) this.target);
            case 4:
                ((androidx.fragment.app.FragmentActivity) this.target).reportFullyDrawn();
                return null;
            case 5:
                return TorManager.b((TorManager) this.target);
            case 6:
                return MediaKeyboardView.g((MediaKeyboardView) this.target);
            case 7:
                // Follow the chain to its last element
                l9.a_2 emoji = (l9.a_2) this.target;
                while (true) {
                    l9.a_2 emoji2 = emoji.f;
                    // Each step moves to f until f is null, so a one-element chain returns the
                    // target itself; the chain must end in null or the loop never exits.
                    if (emoji2 == null) {
                        return emoji;
                    }
                    emoji = emoji2;
                }
            case 8:
                return this.target;
            default:
                l9.a_2 unused = null;
                n9.d_2 request = (n9.d_2) this.target;
                Drawable drawable = null;
                // When k9.c_2.c is null, no drawable is built: j8.j_2.s is called with the install
                // message, and null is returned if that call returns.
                if (k9.c_2.c != null) {
                    k9.c_2.b.getClass();
                    l9.a_2 emoji3 = request.b;
                    Context context = request.a;
                    emoji3.getClass();
                    context.getClass();
                    // c indexes both the soft-reference array and the resource list, and d selects
                    // the tile row; together they form the LRU key.
                    int i = emoji3.c;
                    int i2 = emoji3.d;
                    Point point = new Point(i, i2);
                    LruCache lruCache = l9.b_2.d;
                    Bitmap bitmap2 = (Bitmap) lruCache.get(point);
                    Bitmap bitmap3;
                    if (bitmap2 != null) {
                        bitmap3 = bitmap2;
                    } else {
                        // Load the sprite sheet once, then cut the 64x64 tile out of it
                        SoftReference[] references = l9.b_2.c;
                        SoftReference reference = references[i];
                        bitmap3 = (Bitmap) (reference != null ? reference.get() : null);
                        // The soft reference is checked once outside the lock and again inside it,
                        // so concurrent callers decode a sheet only once. The system may clear the
                        // reference under memory pressure, and the sheet is then decoded again.
                        if (bitmap3 == null) {
                            synchronized (l9.b_2.b) {
                                SoftReference reference1 = references[i];
                                bitmap3 = (Bitmap) (reference1 != null ? reference1.get() : null);
                                if (bitmap3 == null) {
                                    bitmap3 = BitmapFactory.decodeResource(context.getResources(), ((Number) l9.b_2.a.get(i)).intValue());
                                    references[i] = new SoftReference(bitmap3);
                                }
                            }
                        }
                        // Each 64-pixel tile sits 1 pixel in, and rows repeat every 66 pixels.
                        // Example: row 3 is cut from x = 1, y = 3 * 66 + 1 = 199.
                        Bitmap createBitmap = Bitmap.createBitmap(bitmap3, 1, (i2 * 66) + 1, 64, 64);
                        createBitmap.getClass();
                        // The cut tile, not the sheet, is cached, so later requests for the same
                        // point never touch the sheet.
                        lruCache.put(point, createBitmap);
                        bitmap3 = createBitmap;
                    }
                    drawable = new BitmapDrawable(context.getResources(), bitmap3);
                    // request.c is narrowed to int, dropping any fraction, and used for both
                    // sides, so the bounds are square.
                    int i3 = (int) request.c;
                    drawable.setBounds(0, 0, i3, i3);
                } else {
                    j8.j_2.s("Please install an EmojiProvider through the EmojiManager.install() method first.");
                }
                return drawable;
        }
    }
}
