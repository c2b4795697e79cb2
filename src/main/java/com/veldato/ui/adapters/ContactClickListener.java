/*
 * Forwards a row click, with the row's Contact and the caller's action callback, to an adapter
 * helper chosen by opcode. Opcodes 0 and 1 go to the row and select handlers of
 * AddToGroupAdapter.ContactViewHolder, and any other value goes to
 * SelectedMembersAdapter.MemberViewHolder.onMemberClick.
 */
package com.veldato.ui.adapters;

import android.view.View;

import com.veldato.database.entities.Contact;

import kotlin.jvm.functions.Function1;

public final class ContactClickListener implements View.OnClickListener {
    public final int opcode;
    public final Function1 action;
    public final Contact contact;

    /**
     * The third parameter, i, becomes opcode, so argument order matters at each call site.
     */
    public ContactClickListener(Function1 action, Contact contact, int i) {
        this.opcode = i;
        this.action = action;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        switch (opcode) {
            case 0:
                AddToGroupAdapter.ContactViewHolder.onRowClick(action, contact, view);
                return;
            case 1:
                AddToGroupAdapter.ContactViewHolder.onSelectClick(action, contact, view);
                return;
            default:
                SelectedMembersAdapter.MemberViewHolder.onMemberClick(action, contact, view);
                return;
        }
    }
}
