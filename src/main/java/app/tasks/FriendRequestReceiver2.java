/*
 * Listens for three friend-request broadcast actions and refreshes MainActivity on its UI thread
 * through a BadgeRefresher. The received and status-changed actions use refresher mode 0, and the
 * completed action uses mode 1. Any other action, or a null intent, is ignored.
 */
package app.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldato.MainActivity;

public final class FriendRequestReceiver2 extends BroadcastReceiver {
    public final MainActivity activity;

    public FriendRequestReceiver2(MainActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent or an intent without an action returns here without doing anything.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        // The hash code narrows the choice first, then equals confirms the exact string, because
        // distinct strings can share a hash.
        int hashCode = action.hashCode();
        MainActivity mainActivity = activity;
        if (hashCode != -1467230528) {
            if (hashCode != -227111982) {
                if (hashCode == -1087888724 && action.equals("com.veldato.FRIEND_REQUEST_RECEIVED")) {
                    intent.getAction();
                    // Posted with runOnUiThread so the refresh runs on the activity's UI thread.
                    mainActivity.runOnUiThread(new BadgeRefresher(mainActivity, 0));
                    return;
                }
                return;
            }
            if (!action.equals("com.veldato.FRIEND_REQUEST_STATUS_CHANGED")) {
                return;
            }
            intent.getAction();
            mainActivity.runOnUiThread(new BadgeRefresher(mainActivity, 0));
            return;
        }
        if (!action.equals("com.veldato.FRIEND_REQUEST_COMPLETED")) {
            return;
        }
        // The completed action alone uses mode 1.
        mainActivity.runOnUiThread(new BadgeRefresher(mainActivity, 1));
    }
}
