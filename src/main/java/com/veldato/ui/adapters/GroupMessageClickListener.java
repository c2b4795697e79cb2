/*
 * Forwards a click on a group chat message, with its GroupChatMessage and the action callback, to
 * onMessageClick on one of four GroupMessageAdapter view holders. Opcode 0 picks the received
 * holder, 1 the sent holder, 2 the sticker-received holder, and any other value the sticker-sent
 * holder. GroupMessageLongClickListener maps opcodes to the same four holders.
 */
package com.veldato.ui.adapters;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class GroupMessageClickListener implements View.OnClickListener {
    public final int opcode;
    public final Function1 action;
    public final GroupChatMessage message;

    public GroupMessageClickListener(final Function1 action, GroupChatMessage message, final int opcode) {
        this.opcode = opcode;
        this.action = action;
        this.message = message;
    }

    @Override
    public final void onClick(View view) {
        switch (opcode) {
            case 0:
                GroupMessageAdapter.ReceivedMessageViewHolder.onMessageClick(action, message, view);
                return;
            case 1:
                GroupMessageAdapter.SentMessageViewHolder.onMessageClick(action, message, view);
                return;
            case 2:
                GroupMessageAdapter.StickerReceivedMessageViewHolder.onMessageClick(action, message, view);
                return;
            default:
                GroupMessageAdapter.StickerSentMessageViewHolder.onMessageClick(action, message, view);
                return;
        }
    }
}
