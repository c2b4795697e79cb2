/*
 * Sends a click on part of a message to one of ten static MessageAdapter handlers, picked by a
 * selector fixed at construction, passing the adapter, message and clicked view through. Each case
 * returns at once, so only unmatched selectors reach the general message click handler after the
 * switch.
 */
package com.veldato.adapters;

import android.view.View;

import com.veldato.database.entities.Message;

public final class MessageClickListener implements View.OnClickListener {
    public final MessageAdapter adapter;
    public final Message message;
    public final int selector;

    /**
     * The caller must pick the number that matches the view being wired, since the number alone
     * decides the handler.
     */
    public MessageClickListener(MessageAdapter messageAdapter, Message message, int n) {
        this.selector = n;
        this.adapter = messageAdapter;
        this.message = message;
    }

    /**
     * Two-argument form fixes the selector at 2, so clicks go to onRetryClick.
     */
    public MessageClickListener(MessageAdapter messageAdapter, Message message) {
        this.selector = 2;
        this.message = message;
        this.adapter = messageAdapter;
    }

    @Override
    public final void onClick(View view) {
        // Selectors 0 to 8 each have a handler; for example 4 calls onVideoClick, while 9 or -1
        // falls through to onMessageClick.
        switch (this.selector) {
            case 0: {
                MessageAdapter.onImageClick(this.adapter, this.message, view);
                return;
            }
            case 1: {
                MessageAdapter.onVoicePlayClick(this.adapter, this.message, view);
                return;
            }
            case 2: {
                Message message = this.message;
                MessageAdapter.onRetryClick(this.adapter, message, view);
                return;
            }
            case 3: {
                MessageAdapter.onFileClick(this.adapter, this.message, view);
                return;
            }
            case 4: {
                MessageAdapter.onVideoClick(this.adapter, this.message, view);
                return;
            }
            case 5: {
                MessageAdapter.onReactionClick(this.adapter, this.message, view);
                return;
            }
            case 6: {
                MessageAdapter.onReplyPreviewClick(this.adapter, this.message, view);
                return;
            }
            case 7: {
                MessageAdapter.onDownloadClick(this.adapter, this.message, view);
                return;
            }
            case 8: {
                MessageAdapter.onLinkClick(this.adapter, this.message, view);
                return;
            }
            default: 
        }
        MessageAdapter.onMessageClick(this.adapter, this.message, view);
    }
}
