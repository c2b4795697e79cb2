/*
 * Routes clicks on a group row to one of three static GroupAdapter handlers, selected by an int
 * fixed at construction, passing along the adapter, holder, group and clicked view.
 */
package com.veldato.adapters;

import android.view.View;

import com.veldato.database.entities.Group;

public final class GroupClickListener implements View.OnClickListener {
    public final GroupAdapter adapter;
    public final Group group;
    public final GroupAdapter.GroupViewHolder holder;
    public final int selector;

    public GroupClickListener(GroupAdapter groupAdapter, GroupAdapter.GroupViewHolder groupViewHolder, Group group, int n) {
        this.selector = n;
        this.adapter = groupAdapter;
        this.holder = groupViewHolder;
        this.group = group;
    }

    @Override
    public final void onClick(View view) {
        // Case 0 is an empty label that exits the switch to the row handler below; 1 goes to the
        // action handler, and any other value, such as 2, to delete.
        switch (this.selector) {
            default: {
                GroupAdapter.onGroupDeleteClick(this.adapter, this.holder, this.group, view);
                return;
            }
            case 1: {
                GroupAdapter.onGroupActionClick(this.adapter, this.holder, this.group, view);
                return;
            }
            case 0: 
        }
        GroupAdapter.onGroupRowClick(this.adapter, this.holder, this.group, view);
    }
}
