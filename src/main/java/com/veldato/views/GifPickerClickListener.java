/*
 * Click listener that forwards a click, with the clicked view, to one of two static handlers of
 * its GifPickerView: action 0 runs the primary handler and any other value the secondary. The view
 * and action are fixed at construction.
 */
package com.veldato.views;

import android.view.View;

public final class GifPickerClickListener implements View.OnClickListener {
    // Selects which of the view's click handlers runs.
    public final int action;
    public final GifPickerView gifPickerView;

    public GifPickerClickListener(GifPickerView gifPickerView, int i) {
        this.action = i;
        this.gifPickerView = gifPickerView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        GifPickerView gifPickerView = this.gifPickerView;
        if (i == 0) {
            GifPickerView.onPrimaryButtonClick(gifPickerView, view);
        } else {
            GifPickerView.onSecondaryButtonClick(gifPickerView, view);
        }
    }
}
