/*
 * Sends clicks on a callable contact to NewCallContactsAdapter's contact or call button handler,
 * according to the selector given at construction.
 */
package com.veldato.adapters;

import android.view.View;

public final class NewCallContactClickListener implements View.OnClickListener {
    public final NewCallContactsAdapter adapter;
    public final CallableContact contact;
    public final int selector;

    public NewCallContactClickListener(NewCallContactsAdapter newCallContactsAdapter, CallableContact callableContact, int n) {
        this.selector = n;
        this.adapter = newCallContactsAdapter;
        this.contact = callableContact;
    }

    @Override
    public final void onClick(View view) {
        // Only selector 0 returns early; any other value, for example 1, reaches
        // onCallButtonClick.
        switch (this.selector) {
            case 0: {
                NewCallContactsAdapter.onContactClick(this.adapter, this.contact, view);
                return;
            }
        }
        NewCallContactsAdapter.onCallButtonClick(this.adapter, this.contact, view);
    }
}
