/*
 * Callback given a view, its insets and a mutable padding rect.
 */
package ui.insets;

import android.view.View;

import viewinsets.WindowInsetsCompat;

public interface InsetsListener {
    WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets, PaddingRect padding);
}
