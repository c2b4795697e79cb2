/*
 * Adapts one of three ChatActivity handlers to ValueCallback, choosing the handler by the id fixed
 * at construction and casting the result object to the type that handler takes.
 */
package app.tasks;

import android.net.Uri;

import com.veldato.ChatActivity;

import androidx.activity.result.ActivityResult;
import results.ValueCallback;

/**
 * Routes results to ChatActivity. Ids 0, 1 and any other id expect an ActivityResult, a Uri and a
 * Boolean.
 */
public final class ChatCallback implements ValueCallback {
    public final int $callbackId;
    public final ChatActivity $onLogCallback;

    public ChatCallback(ChatActivity chatActivity, int i) {
        this.$callbackId = i;
        this.$onLogCallback = chatActivity;
    }

    @Override
    public final void onResult(Object obj) {
        switch (this.$callbackId) {
            case 0:
                ChatActivity.initializeWebView$lambda$35(this.$onLogCallback, (ActivityResult) obj);
                return;
            case 1:
                ChatActivity.openGroupImagePicker$lambda$47(this.$onLogCallback, (Uri) obj);
                return;
            default:
                // Unboxing throws if the result is null, and the cast throws if it is not a
                // Boolean; any id other than 0 or 1, for example 2, lands here.
                boolean z = (Boolean) obj;
                ChatActivity.setupMessageInput$lambda$13(this.$onLogCallback, z);
                return;
        }
    }
}
