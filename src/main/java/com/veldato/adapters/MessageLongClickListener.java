/*
 * Routes a long press on a message to a MessageAdapter handler for that item type, chosen by the
 * selector, and returns the handler's boolean, which under View.OnLongClickListener tells Android
 * whether the long click was consumed.
 */
package com.veldato.adapters;

import android.view.View;

import com.veldato.database.entities.Message;

public final class MessageLongClickListener implements View.OnLongClickListener {
    public final MessageAdapter adapter;
    public final Message message;
    public final int selector;

    public MessageLongClickListener(MessageAdapter messageAdapter, Message message, int n) {
        this.selector = n;
        this.adapter = messageAdapter;
        this.message = message;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Case 0 is empty and exits the switch to the text handler; 1 to 6 cover image, voice,
        // file, video, sticker and location, and any other value, such as 7, uses the general
        // onMessageLongClick.
        switch (this.selector) {
            default: {
                return MessageAdapter.onMessageLongClick(this.adapter, this.message, view);
            }
            case 6: {
                return MessageAdapter.onLocationBubbleLongClick(this.adapter, this.message, view);
            }
            case 5: {
                return MessageAdapter.onStickerBubbleLongClick(this.adapter, this.message, view);
            }
            case 4: {
                return MessageAdapter.onVideoBubbleLongClick(this.adapter, this.message, view);
            }
            case 3: {
                return MessageAdapter.onFileBubbleLongClick(this.adapter, this.message, view);
            }
            case 2: {
                return MessageAdapter.onVoiceBubbleLongClick(this.adapter, this.message, view);
            }
            case 1: {
                return MessageAdapter.onImageBubbleLongClick(this.adapter, this.message, view);
            }
            case 0: 
        }
        return MessageAdapter.onTextBubbleLongClick(this.adapter, this.message, view);
    }
}
