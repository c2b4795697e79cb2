/*
 * Long-click counterpart of GroupMessageClickListener, using the same opcode-to-holder mapping. It
 * returns the chosen holder's boolean unchanged.
 */
package com.veldato.ui.adapters;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class GroupMessageLongClickListener implements View.OnLongClickListener {
    public final int opcode;
    public final Function1 action;
    public final GroupChatMessage message;

    public GroupMessageLongClickListener(final Function1 action, GroupChatMessage message, final int opcode) {
        this.opcode = opcode;
        this.action = action;
        this.message = message;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Android treats a true result as the long press being consumed. On false, releasing the
        // touch can still fire the view's normal click listener.
        switch (opcode) {
            case 0:
                return GroupMessageAdapter.ReceivedMessageViewHolder.onMessageLongClick(action, message, view);
            case 1:
                return GroupMessageAdapter.SentMessageViewHolder.onMessageLongClick(action, message, view);
            case 2:
                return GroupMessageAdapter.StickerReceivedMessageViewHolder.onMessageLongClick(action, message, view);
            default:
                return GroupMessageAdapter.StickerSentMessageViewHolder.onMessageLongClick(action, message, view);
        }
    }
}
