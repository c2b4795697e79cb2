/*
 * Scroll listener that fades a view in when the list has more than five items below the last
 * visible one, and fades it out otherwise. Both kinds use the same test and a 150 ms fade. They
 * differ only in the kind passed to ViewPostRunnable at the end of the fade-out, 2 or 6. Only
 * LinearLayoutManager lists are handled.
 */
package app.tasks;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ScrollVisibilityListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final View view;

    public ScrollVisibilityListener(View view, int i) {
        this.kind = i;
        this.view = view;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        LinearLayoutManager linearLayoutManager;
        int i3 = this.kind;
        View view = this.view;
        switch (i3) {
            case 0:
                // instanceof is false for a null layout manager, so such a list leaves the view
                // untouched, like any other manager type.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    linearLayoutManager = (LinearLayoutManager) layoutManager;
                } else {
                    linearLayoutManager = null;
                }
                if (linearLayoutManager != null) {
                    // Show the view when more than five items lie below the last visible one
                    boolean z = linearLayoutManager.getItemCount() - linearLayoutManager.findLastVisibleItemPosition() > 5;
                    // Visibility 0 is View.VISIBLE. Example: 40 items with position 30 last
                    // visible gives 10 > 5, so a hidden view starts at alpha 0 and fades to 1;
                    // with position 36 the gap is 4, and a visible view fades out. Checking
                    // visibility first keeps a view that is already shown from being faded in
                    // again.
                    if (z && view.getVisibility() != 0) {
                        view.setVisibility(0);
                        view.setAlpha(0.0f);
                        view.animate().alpha(1.0f).setDuration(150).start();
                        return;
                    } else if (!z && view.getVisibility() == 0) {
                        // The view stays visible while it fades, and ViewPostRunnable with kind 2
                        // runs only once the alpha reaches 0.
                        view.animate().alpha(0.0f).setDuration(150).withEndAction(new ViewPostRunnable(view, 2)).start();
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            default:
                RecyclerView.LayoutManager layoutManager2 = recyclerView.getLayoutManager();
                if (layoutManager2 instanceof LinearLayoutManager) {
                    linearLayoutManager = (LinearLayoutManager) layoutManager2;
                } else {
                    linearLayoutManager = null;
                }
                if (linearLayoutManager != null) {
                    // When no item is visible, the position is -1, so the gap becomes itemCount +
                    // 1, and six items are then enough to show the view.
                    boolean z2 = linearLayoutManager.getItemCount() - linearLayoutManager.findLastVisibleItemPosition() > 5;
                    if (z2 && view.getVisibility() != 0) {
                        view.setVisibility(0);
                        view.setAlpha(0.0f);
                        view.animate().alpha(1.0f).setDuration(150).start();
                        return;
                    } else if (!z2 && view.getVisibility() == 0) {
                        // This is the only step that differs from kind 0: the end action gets kind
                        // 6.
                        view.animate().alpha(0.0f).setDuration(150).withEndAction(new ViewPostRunnable(view, 6)).start();
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
