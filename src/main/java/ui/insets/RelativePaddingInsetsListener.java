/*
 * Adds selected window insets to a view's relative padding, then hands off to a delegate. The
 * bottom inset is added directly. The left and right insets go to start or end depending on layout
 * direction. Top padding is never changed. The result is applied with setPaddingRelative, and the
 * incoming insets are returned unchanged.
 */
package ui.insets;

import android.view.View;

import insetsdelegate.InsetsDelegate;
import viewinsets.WindowInsetsCompat;

public final class RelativePaddingInsetsListener implements InsetsListener {

    public final boolean applyBottomInset;
    public final boolean applyStartInset;
    public final boolean applyEndInset;

    public final InsetsDelegate delegate;

    public RelativePaddingInsetsListener(boolean applyBottomInset, boolean applyStartInset, boolean applyEndInset, InsetsDelegate delegate) {
        this.applyBottomInset = applyBottomInset;
        this.applyStartInset = applyStartInset;
        this.applyEndInset = applyEndInset;
        this.delegate = delegate;
    }

    @Override
    public final WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets, PaddingRect padding) {
        if (this.applyBottomInset) {
            // The rect is updated in place, so the delegate later sees padding that already
            // includes the added insets.
            padding.paddingBottom += insets.bottomInset();
        }

        boolean isRtl;
        if (view.getLayoutDirection() == 1) {
            isRtl = true;
        } else {
            isRtl = false;
        }

        // The left inset goes to the end side in RTL layouts, the right inset to the start side.
        if (this.applyStartInset) {
            // With left 10, right 24 and both flags set, LTR gives start +10 and end +24, while
            // RTL gives end +10 and start +24.
            if (isRtl) {
                padding.paddingEnd += insets.leftInset();
            } else {
                padding.paddingStart += insets.leftInset();
            }
        }

        if (this.applyEndInset) {
            if (isRtl) {
                padding.paddingStart += insets.rightInset();
            } else {
                padding.paddingEnd += insets.rightInset();
            }
        }

        view.setPaddingRelative(padding.paddingStart, padding.paddingTop, padding.paddingEnd, padding.paddingBottom);
        // The delegate runs only after the padding has been applied to the view.
        this.delegate.onApplyInsets(view, insets, padding);
        return insets;
    }
}
