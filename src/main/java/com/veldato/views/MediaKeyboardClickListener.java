/*
 * Click listener that forwards a click, with the clicked view, to one of four static
 * MediaKeyboardView handlers selected by the action fixed at construction.
 */
package com.veldato.views;

import android.view.View;

public final class MediaKeyboardClickListener implements View.OnClickListener {
    // Selects which of the keyboard's click handlers runs.
    public final int action;
    public final MediaKeyboardView mediaKeyboardView;

    public MediaKeyboardClickListener(MediaKeyboardView mediaKeyboardView, int i) {
        this.action = i;
        this.mediaKeyboardView = mediaKeyboardView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        MediaKeyboardView mediaKeyboardView = this.mediaKeyboardView;
        if (i == 0) {
            MediaKeyboardView.onPrimaryButtonClick(mediaKeyboardView, view);
        } else if (i == 1) {
            MediaKeyboardView.onSecondaryButtonClick(mediaKeyboardView, view);
        } else if (i != 2) {
            MediaKeyboardView.onQuaternaryButtonClick(mediaKeyboardView, view);
        } else {
            MediaKeyboardView.onTertiaryButtonClick(mediaKeyboardView, view);
        }
    }
}
