package l;

import android.view.View;
import android.widget.PopupWindow;

/** Stand-in for AppCompat's menu popup helper (renamed): {@code b()} tells whether it shows, {@code d} shows it at the anchor {@code f}. */
public class w_2 {
    public View f;
    private PopupWindow popup;

    public w_2(View anchor) {
        this.f = anchor;
    }

    public boolean b() {
        return popup != null && popup.isShowing();
    }

    public void d(int xOffset, int yOffset, boolean useOffsets, boolean showTitle) {
        popup = new PopupWindow(f.getContext());
        popup.showAsDropDown(f, useOffsets ? xOffset : 0, useOffsets ? yOffset : 0);
    }
}
