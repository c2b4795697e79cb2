/*
 * Routes a click on a call history entry to one of two static CallHistoryAdapter handlers, chosen
 * by the selector fixed at construction, and passes the adapter, entry and clicked view through
 * unchanged.
 */
package com.veldato.adapters;

import android.view.View;

import com.veldato.database.entities.CallHistory;

public final class CallHistoryClickListener implements View.OnClickListener {
    public final CallHistoryAdapter adapter;
    public final CallHistory history;
    public final int selector;

    public CallHistoryClickListener(CallHistoryAdapter callHistoryAdapter, CallHistory callHistory, int n) {
        this.selector = n;
        this.adapter = callHistoryAdapter;
        this.history = callHistory;
    }

    @Override
    public final void onClick(View view) {
        // Only selector 0 returns early here; any other value, such as 1 or -1, drops out of the
        // switch to the action handler below.
        switch (this.selector) {
            case 0: {
                CallHistoryAdapter.onCallHistoryClick(this.adapter, this.history, view);
                return;
            }
        }
        CallHistoryAdapter.onCallHistoryActionClick(this.adapter, this.history, view);
    }
}
