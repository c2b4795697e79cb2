/*
 * Sets defaultValue to zero and calls t.d once at class load, discarding the result.
 */
package constraints;

import androidx.work.t;

public abstract class BroadcastReceiverTag {
    public static final int defaultValue;

    static {
        defaultValue = 0;
        t.d("BrdcstRcvrCnstrntTrckr");
    }
}
