/*
 * Dispatches a click on a received friend request to FriendRequestAdapter's accept or decline
 * handler, chosen by the selector given at construction.
 */
package com.veldato.adapters;

import android.view.View;

public final class FriendRequestClickListener implements View.OnClickListener {
    public final FriendRequestAdapter adapter;
    public final FriendRequestAdapter.ListItem.ReceivedRequest request;
    public final int selector;

    public FriendRequestClickListener(FriendRequestAdapter friendRequestAdapter, FriendRequestAdapter.ListItem.ReceivedRequest receivedRequest, int n) {
        this.selector = n;
        this.adapter = friendRequestAdapter;
        this.request = receivedRequest;
    }

    @Override
    public final void onClick(View view) {
        // Only selector 0 accepts; any other value, such as 1, skips the switch and reaches the
        // decline handler.
        switch (this.selector) {
            case 0: {
                FriendRequestAdapter.onAcceptRequestClick(this.adapter, this.request, view);
                return;
            }
        }
        FriendRequestAdapter.onDeclineRequestClick(this.adapter, this.request, view);
    }
}
