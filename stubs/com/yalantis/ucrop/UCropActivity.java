package com.yalantis.ucrop;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import insets.WindowInsetsState;

/**
 * Stand-in for the image cropper's activity (not in this build; the served uCrop 2.2.0 lacks the
 * member). Only its insets callback is called: the system bars become the view's padding.
 */
public final class UCropActivity {
    private UCropActivity() {
    }

    public static WindowInsetsState d(View view, WindowInsetsState state) {
        Insets bars = state.insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return state;
    }
}
