/*
 * Broadcast receiver that, for two group-related actions, schedules a BadgeRefresher on the main
 * activity's UI thread, with kind 3 for a new group message and kind 2 for a received invite. Any
 * other action, or a missing one, is ignored.
 */
package app.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldato.MainActivity;

public final class NewGroupMessageReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public NewGroupMessageReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String str;
        // A null intent or a null action leaves str null, and the receiver returns without doing
        // anything.
        if (intent != null) {
            str = intent.getAction();
        } else {
            str = null;
        }
        MainActivity mainActivity = this.activity;
        if (str != null) {
            // The switch matches on the action's hashCode and then confirms with equals, because
            // different strings can share a hash.
            switch (str.hashCode()) {
                case 1012005506:
                    if (str.equals("com.veldato.NEW_GROUP_MESSAGE")) {
                        // runOnUiThread runs the refresher at once when already on the UI thread,
                        // and otherwise posts it there.
                        mainActivity.runOnUiThread(new BadgeRefresher(mainActivity, 3));
                    }
                    return;
                case 543630449:
                    if (str.equals("com.veldato.GROUP_INVITE_RECEIVED")) {
                        mainActivity.runOnUiThread(new BadgeRefresher(mainActivity, 2));
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
