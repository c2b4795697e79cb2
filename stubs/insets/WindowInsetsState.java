package insets;

import androidx.core.view.WindowInsetsCompat;

/** Stand-in for the insets value a renamed insets listener passes along. */
public final class WindowInsetsState {
    public final WindowInsetsCompat insets;

    public WindowInsetsState(WindowInsetsCompat insets) {
        this.insets = insets;
    }
}
