/*
 * Holds Room's schema-validation outcome, built from a validity flag and message, for p0_2 to
 * return.
 */
package androidx.room;

/** RoomOpenDelegate.ValidationResult under its renamed name. */
public final class o0_2 {
    public final RoomOpenDelegate.ValidationResult result;

    public o0_2(boolean isValid, String expectedFoundMsg) {
        this.result = new RoomOpenDelegate.ValidationResult(isValid, expectedFoundMsg);
    }
}
