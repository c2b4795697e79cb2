/*
 * Immutable pair of packed color values, one for selection handles and one for the selection
 * background. Equality compares both through ColorOps.equalColors. hashCode combines the raw long
 * values as handle hash times 31 plus background hash. toString prints both through the color
 * formatting helpers.
 */
package selectioncolors;

import androidx.recyclerview.widget.u0_2;

import colors.ColorOps;

public final class SelectionColors {

    public final long selectionHandleColor;

    public final long selectionBackgroundColor;

    /**
     * Both values are packed long colors as used by ColorOps; no range check is made.
     */
    public SelectionColors(long selectionHandleColor, long selectionBackgroundColor) {
        this.selectionHandleColor = selectionHandleColor;
        this.selectionBackgroundColor = selectionBackgroundColor;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SelectionColors)) {
            return false;
        }
        SelectionColors selectionColors = (SelectionColors) obj;
        if (!ColorOps.equalColors(this.selectionHandleColor, selectionColors.selectionHandleColor) || !ColorOps.equalColors(this.selectionBackgroundColor, selectionColors.selectionBackgroundColor)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int initMarker = ColorOps.initMarker;
        return Long.hashCode(this.selectionBackgroundColor) + (Long.hashCode(this.selectionHandleColor) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("SelectionColors(selectionHandleColor=");
        u0_2.v(this.selectionHandleColor, ", selectionBackgroundColor=", builder);
        return builder.append(ColorOps.format(this.selectionBackgroundColor)).append(')').toString();
    }
}
