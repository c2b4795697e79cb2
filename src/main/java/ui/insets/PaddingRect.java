/*
 * Mutable padding values, using start and end rather than left and right.
 */
package ui.insets;

public final class PaddingRect {
    public int paddingStart;
    public int paddingTop;
    public int paddingEnd;
    public int paddingBottom;
}
