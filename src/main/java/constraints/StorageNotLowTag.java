/*
 * Sets storageTag to zero and calls t.d once at class load, discarding the result.
 */
package constraints;

import androidx.work.t;

public abstract class StorageNotLowTag {
    public static final int storageTag;

    static {
        storageTag = 0;
        t.d("StorageNotLowTracker");
    }
}
