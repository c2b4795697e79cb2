package compat;

import android.graphics.Bitmap;
import android.os.Bundle;

/** BundleCompat's typed parcelable read under a renamed helper: the Bitmap under "data". */
public final class BundleBitmaps {
    private BundleBitmaps() {
    }

    public static Object read(Bundle bundle) {
        return bundle.getParcelable("data", Bitmap.class);
    }
}
