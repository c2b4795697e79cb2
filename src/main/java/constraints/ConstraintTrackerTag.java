/*
 * Sets trackerTag to zero and calls t.d once at class load, discarding the result.
 */
package constraints;

import androidx.work.t;

public abstract class ConstraintTrackerTag {
    public static final int trackerTag;

    static {
        trackerTag = 0;
        t.d("ConstraintTracker");
    }
}
