/*
 * Stores the value t.d returns for its name string, computed once at class load.
 */
package constraints;

import androidx.work.t;

public abstract class BatteryChargingTag {
    public static final String chargingTag;

    static {
        chargingTag = t.d("BatteryChrgTracker");
    }
}
