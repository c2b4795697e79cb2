/*
 * Routes long clicks to one of three handlers, two in TransactionDetailActivity and one in
 * ChatActivity. It returns the handler's boolean, which Android uses to decide whether the long
 * click was consumed.
 */
package app.tasks;

import android.view.View;

import com.veldato.ChatActivity;
import com.veldato.TransactionDetailActivity;

import base.ThemedActivity;

public final class LongClickListener implements View.OnLongClickListener {
    public final int $callbackId;
    public final ThemedActivity $onLogCallback;

    public LongClickListener(ThemedActivity componentActivity, int i) {
        this.$callbackId = i;
        this.$onLogCallback = componentActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.$callbackId) {
            case 0:
                return TransactionDetailActivity.setupClickHandlers$lambda$4$lambda$3((TransactionDetailActivity) this.$onLogCallback, view);
            case 1:
                return TransactionDetailActivity.onCreate$lambda$1$lambda$0((TransactionDetailActivity) this.$onLogCallback, view);
            default:
                // The default branch passes the view first and the activity second, and casts the
                // held ThemedActivity to ChatActivity, so it throws if the listener was built with
                // another activity.
                return ChatActivity.setupMessageInput$lambda$10(view, (ChatActivity) this.$onLogCallback);
        }
    }
}
