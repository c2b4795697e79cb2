/*
 * Runs one of nine ChatActivity actions on the activity it was built with, chosen by $callbackId.
 * Ids 0 to 4 call ChatActivity's static handlers directly on the calling thread. Ids 5 to 8 only
 * start a coroutine, and run() returns without waiting for that block to finish.
 */
package app.tasks;

import com.veldato.ChatActivity;

import launcher.CoroutineBuilders;

public final class ChatRunnable implements Runnable {
    public final int $callbackId;
    public final ChatActivity $onLogCallback;

    public ChatRunnable(ChatActivity chatActivity, int i) {
        this.$callbackId = i;
        this.$onLogCallback = chatActivity;
    }

    @Override
    public final void run() {
        switch (this.$callbackId) {
            case 0:
                ChatActivity.updatePingStatus$lambda$23(this.$onLogCallback);
                return;
            case 1:
                ChatActivity.startPingRefresh$lambda$27(this.$onLogCallback);
                return;
            case 2:
                ChatActivity.checkSent$lambda$24(this.$onLogCallback);
                return;
            case 3:
                ChatActivity.updateSentIndicator$lambda$20(this.$onLogCallback);
                return;
            case 4:
                ChatActivity.checkPingCompletionEnhanced$lambda$42(this.$onLogCallback);
                return;
            case 5:
                {
                    // Launch the block in the activity's lifecycle scope
                    ChatActivity activity = this.$onLogCallback;
                    CoroutineBuilders.launch(androidx.lifecycle.u0_2.e(activity), null, new ChatSuspendBlock(activity, null), 3);
                    return;
                }
            case 6:
                {
                    ChatActivity activity = this.$onLogCallback;
                    // Ids 6, 7 and the default case all launch ChatSuspendAction and differ only
                    // in the number passed to it: 11, 13 and 15.
                    CoroutineBuilders.launch(androidx.lifecycle.u0_2.e(activity), null, new ChatSuspendAction(activity, null, 11), 3);
                    return;
                }
            case 7:
                {
                    ChatActivity activity = this.$onLogCallback;
                    CoroutineBuilders.launch(androidx.lifecycle.u0_2.e(activity), null, new ChatSuspendAction(activity, null, 13), 3);
                    return;
                }
            default:
                {
                    // Any id of 8 or more reaches this branch.
                    ChatActivity activity = this.$onLogCallback;
                    CoroutineBuilders.launch(androidx.lifecycle.u0_2.e(activity), null, new ChatSuspendAction(activity, null, 15), 3);
                    return;
                }
        }
    }
}
