/*
 * Stores the value t.d returns for its name string, computed once at class load.
 */
package constraints;

import androidx.work.t;

public abstract class BatteryNotLowTag {
    public static final String notLowTag;

    static {
        notLowTag = t.d("BatteryNotLowTracker");
    }
}
