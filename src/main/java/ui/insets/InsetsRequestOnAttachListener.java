/*
 * One-shot attach listener: once the view attaches, it unregisters itself and requests a new
 * insets dispatch.
 */
package ui.insets;

import android.view.View;

public final class InsetsRequestOnAttachListener implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        view.requestApplyInsets();
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
