/*
 * Single-argument callback that forwards its input to one of three static MediaKeyboardView
 * handlers chosen by action and returns that handler's result.
 */
package com.veldato.views;

import com.veldato.models.FluentEmojiEntry;

import functions.OneArgFunction;

public final class MediaKeyboardCallback implements OneArgFunction {
    // Selects which of the keyboard's selection callbacks runs.
    public final int action;
    public final MediaKeyboardView mediaKeyboardView;

    public MediaKeyboardCallback(MediaKeyboardView mediaKeyboardView, int i) {
        this.action = i;
        this.mediaKeyboardView = mediaKeyboardView;
    }

    @Override // functions.OneArgFunction
    public final Object invoke(Object obj) {
        int i = this.action;
        MediaKeyboardView mediaKeyboardView = this.mediaKeyboardView;
        // Action 0 goes to onTextPicked, 1 to onTextSelected, and any other value to
        // onFluentEmojiPicked, which needs a FluentEmojiEntry; the text handlers need a String,
        // else the cast throws.
        if (i == 0) {
            return MediaKeyboardView.onTextPicked(mediaKeyboardView, (String) obj);
        }
        if (i != 1) {
            return MediaKeyboardView.onFluentEmojiPicked(mediaKeyboardView, (FluentEmojiEntry) obj);
        }
        return MediaKeyboardView.onTextSelected(mediaKeyboardView, (String) obj);
    }
}
