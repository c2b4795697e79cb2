/*
 * Routes clicks within a group member row to one of three static GroupMemberAdapter handlers,
 * using an int selector fixed when the listener is built, with the adapter, holder, item and view
 * passed unchanged.
 */
package com.veldato.adapters;

import android.view.View;

public final class GroupMemberClickListener implements View.OnClickListener {
    public final GroupMemberAdapter adapter;
    public final GroupMemberItem item;
    public final GroupMemberAdapter.MemberViewHolder holder;
    public final int selector;

    public GroupMemberClickListener(GroupMemberAdapter groupMemberAdapter, GroupMemberAdapter.MemberViewHolder memberViewHolder, GroupMemberItem groupMemberItem, int n) {
        this.selector = n;
        this.adapter = groupMemberAdapter;
        this.holder = memberViewHolder;
        this.item = groupMemberItem;
    }

    @Override
    public final void onClick(View view) {
        // The empty case 0 drops out of the switch to the row handler; 1 calls the action handler
        // and every other value, such as 2, the remove handler.
        switch (this.selector) {
            default: {
                GroupMemberAdapter.onMemberRemoveClick(this.adapter, this.holder, this.item, view);
                return;
            }
            case 1: {
                GroupMemberAdapter.onMemberActionClick(this.adapter, this.holder, this.item, view);
                return;
            }
            case 0: 
        }
        GroupMemberAdapter.onMemberRowClick(this.adapter, this.holder, this.item, view);
    }
}
