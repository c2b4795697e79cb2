/*
 * Routes clicks on a chat row to one of three static ChatAdapter handlers, picked by an int
 * selector set once in the constructor, so one class can serve as the row, action and delete
 * listener for the same holder and chat.
 */
package com.veldato.adapters;

import android.view.View;

import com.veldato.models.Chat;

public final class ChatClickListener implements View.OnClickListener {
    public final ChatAdapter adapter;
    public final Chat chat;
    public final ChatAdapter.ChatViewHolder holder;
    public final int selector;

    public ChatClickListener(ChatAdapter chatAdapter, ChatAdapter.ChatViewHolder chatViewHolder, Chat chat, int n) {
        this.selector = n;
        this.adapter = chatAdapter;
        this.holder = chatViewHolder;
        this.chat = chat;
    }

    @Override
    public final void onClick(View view) {
        // Selector 0 goes to the row handler and 1 to the action handler; any other value, for
        // example 2, lands in default and reaches the delete handler.
        switch (this.selector) {
            default: {
                ChatAdapter.onChatDeleteClick(this.adapter, this.holder, this.chat, view);
                break;
            }
            case 1: {
                ChatAdapter.onChatActionClick(this.adapter, this.holder, this.chat, view);
                break;
            }
            case 0: {
                ChatAdapter.onChatRowClick(this.adapter, this.holder, this.chat, view);
            }
        }
    }
}
