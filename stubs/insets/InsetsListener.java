package insets;

import android.view.View;

/** Stand-in for a renamed window-insets listener interface. */
public interface InsetsListener {
    WindowInsetsState applyInsets(View view, WindowInsetsState insets);
}
