/*
 * Refreshes the open chat when download-failure, message or ping broadcasts arrive. Each broadcast
 * carries a contact ID, and the chat's messages reload only when that ID matches the activity's
 * contact.
 */
package app.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldato.ChatActivity;
import com.veldato.services.DownloadStateManager;

import java.util.Objects;

public final class ChatMessageReceiver extends BroadcastReceiver {
    public final ChatActivity activity;

    public ChatMessageReceiver(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent or an intent without an action is ignored.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            // Switches on hashCode first; each case still checks equals, because different strings
            // can share a hash.
            switch (action.hashCode()) {
                case 67883854:
                    if (action.equals("com.veldato.DOWNLOAD_FAILED")) {
                        // A missing CONTACT_ID extra reads as -1.
                        long longExtra = intent.getLongExtra("CONTACT_ID", -1L);
                        Objects.toString(DownloadStateManager.INSTANCE.getState(longExtra));
                        if (longExtra == this.activity.contactId) {
                            this.activity.loadMessagesDebounced();
                        }
                        break;
                    }
                    break;
                case 176534271:
                    if (action.equals("com.veldato.MESSAGE_RECEIVED")) {
                        long longExtra2 = intent.getLongExtra("CONTACT_ID", -1L);
                        if (longExtra2 == this.activity.contactId) {
                            this.activity.loadMessagesDebounced();
                        }
                        break;
                    }
                    break;
                case 1195006615:
                    if (action.equals("com.veldato.NEW_PING")) {
                        long longExtra3 = intent.getLongExtra("CONTACT_ID", -1L);
                        Objects.toString(DownloadStateManager.INSTANCE.getState(longExtra3));
                        // A ping for the open contact posts ChatRunnable kind 5 to the UI thread
                        // instead of reloading.
                        if (longExtra3 == this.activity.contactId) {
                            this.activity.runOnUiThread(new ChatRunnable(this.activity, 5));
                        } else if (longExtra3 != -1) {
                            this.activity.loadMessagesDebounced();
                        }
                        break;
                    }
                    break;
            }
        }
    }
}
