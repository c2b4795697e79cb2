/*
 * Click listener shared by the picker adapters and views. action selects which static handler gets
 * the click, receiver is cast to that handler's owner, and argument to the clicked item, such as a
 * GIF Uri, an emoji string or entry, or a sticker item. The pairing set at construction must match
 * the action, or the casts throw ClassCastException.
 */
package com.veldato.views;

import android.net.Uri;
import android.view.View;

import com.veldato.models.FluentEmojiEntry;

public final class PickerClickListener implements View.OnClickListener {
    // Selects which adapter or view handler runs.
    public final int action;
    public final Object receiver;
    public final Object argument;

    public PickerClickListener(Object obj, int i, Object obj2) {
        this.action = i;
        this.receiver = obj;
        this.argument = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                GifPickerView.GifAdapter.onGifClick((GifPickerView.GifAdapter) this.receiver, (Uri) this.argument, view);
                return;
            case 1:
                MediaKeyboardView.FluentCategoryAdapter.onCategoryClick((MediaKeyboardView.FluentCategoryAdapter) this.receiver, (String) this.argument, view);
                return;
            case 2:
                MediaKeyboardView.FluentEmojiAdapter.onEmojiClick((MediaKeyboardView.FluentEmojiAdapter) this.receiver, (FluentEmojiEntry) this.argument, view);
                return;
            case 3:
                MediaKeyboardView.LegacyEmojiAdapter.onEmojiClick((MediaKeyboardView.LegacyEmojiAdapter) this.receiver, (String) this.argument, view);
                return;
            case 4:
                StickerPickerView.StickerAdapter.onStickerClick((StickerPickerView.StickerAdapter) this.receiver, (StickerPickerView.StickerItem) this.argument, view);
                return;
            // Action 5 and every other unmatched value treat the receiver as a StickerPickerView
            // and the argument as a String.
            default:
                StickerPickerView.onItemClick((StickerPickerView) this.receiver, (String) this.argument, view);
                return;
        }
    }
}
