package insetsdelegate;

import android.view.View;

import ui.insets.PaddingRect;
import viewinsets.WindowInsetsCompat;

/**
 * Stand-in for the listener Material's padding helper wraps; it is told the insets after the
 * padding is applied.
 */
public interface InsetsDelegate {
    WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets, PaddingRect padding);
}
