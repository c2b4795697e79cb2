package app.tasks;

import android.view.View;

/** The end of a view's fade-out: the view is hidden. Both kinds that ScrollVisibilityListener passes do the same. */
public final class ViewPostRunnable implements Runnable {
    public final View view;
    public final int kind;

    public ViewPostRunnable(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        view.setVisibility(View.GONE);
    }
}
