/*
 * Maps a font size in sp to dp by piecewise-linear interpolation over two parallel lookup tables
 * of equal, nonzero length; fromSpValues must be sorted ascending for the binary search to work.
 * Values above the last entry scale by the last entry's ratio, and negative inputs mirror positive
 * ones. Equality, hashing and text form use both tables element by element.
 */
package fontscale;

import mac.ErrorReporter;

import java.util.Arrays;

public final class FontScaleConverter implements FloatConverter {
    public final float[] fromSpValues;
    public final float[] toDpValues;

    /**
     * Rejects tables whose lengths differ or that are empty, logging first; the arrays are kept as
     * given, not copied.
     */
    public FontScaleConverter(float[] fromSpValues, float[] toDpValues) {
        if (fromSpValues.length != toDpValues.length || fromSpValues.length == 0) {
            ErrorReporter.logError("Array lengths must match and be nonzero");
            throw null;
        }
        this.fromSpValues = fromSpValues;
        this.toDpValues = toDpValues;
    }

    @Override
    public final float convert(float f) {
        float abs = Math.abs(f);
        float signum = Math.signum(f);
        float[] fromSp = this.fromSpValues;
        int binarySearch = Arrays.binarySearch(fromSp, abs);
        float[] toDp = this.toDpValues;
        // An exact match returns the table value with the input's sign, e.g. -1.5 maps to minus
        // the dp stored for 1.5.
        if (binarySearch >= 0) {
            return toDp[binarySearch] * signum;
        }
        // Index of the first table entry above the value.
        int upper = -(binarySearch + 1);
        int lower = upper - 1;
        float fraction = 0.0f;
        // Past the last entry the last dp/sp ratio scales the signed input, e.g. a last pair of
        // 100 to 120 turns 200 into 240; a last sp of 0 returns 0 rather than dividing by zero.
        if (lower >= fromSp.length - 1) {
            float lastSp = fromSp[fromSp.length - 1];
            float lastDp = toDp[fromSp.length - 1];
            if (lastSp == 0.0f) {
                return 0.0f;
            }
            return (lastDp / lastSp) * f;
        }
        // Below the first entry lower is -1, so the segment starts at (0, 0) and small sizes
        // interpolate from zero.
        float lowerSp = lower != -1 ? fromSp[lower] : 0.0f;
        float lowerDp = lower != -1 ? toDp[lower] : 0.0f;
        float upperSp = fromSp[upper];
        float upperDp = toDp[upper];
        // Equal ends keep fraction at 0 to avoid dividing by zero, and the fraction is clamped to
        // 0..1; with pairs 10 to 10 and 20 to 30, input 15 gives fraction 0.5 and 10 + 0.5 * 20 =
        // 20 dp.
        if (lowerSp != upperSp) {
            fraction = (abs - lowerSp) / (upperSp - lowerSp);
        }
        return (Math.max(0.0f, Math.min(1.0f, fraction)) * (upperDp - lowerDp) + lowerDp) * signum;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result;
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof FontScaleConverter)) {
            return false;
        }
        FontScaleConverter fontScaleConverter = (FontScaleConverter) obj;
        float[] otherFromSp = fontScaleConverter.fromSpValues;
        float[] ownFromSp = this.fromSpValues;
        float[] otherToDp = fontScaleConverter.toDpValues;
        float[] ownToDp = this.toDpValues;
        boolean equals = Arrays.equals(ownFromSp, otherFromSp);
        if (!Arrays.equals(ownToDp, otherToDp) || !equals) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return (Arrays.hashCode(this.fromSpValues) * 31) + Arrays.hashCode(this.toDpValues);
    }

    @Override
    public final String toString() {
        String arrays = Arrays.toString(this.fromSpValues);
        arrays.getClass();
        String arrays2 = Arrays.toString(this.toDpValues);
        arrays2.getClass();
        return "FontScaleConverter{fromSpValues=" + arrays + ", toDpValues=" + arrays2 + "}";
    }
}
