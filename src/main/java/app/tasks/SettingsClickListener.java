/*
 * Routes clicks on SettingsActivity's views to fourteen of its static handlers, chosen by the
 * $callbackId fixed at construction. Each handler is called with the activity and the clicked
 * view. Ids 0 to 12 each map to one handler, and all other ids go to setupUI$lambda$16.
 */
package app.tasks;

import android.view.View;

import com.veldato.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {
    public final int $callbackId;
    public final SettingsActivity $onLogCallback;

    public SettingsClickListener(SettingsActivity settingsActivity, int i) {
        this.$callbackId = i;
        this.$onLogCallback = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        // The id numbering is independent of the handler names; for example, id 6 calls
        // onCreate$lambda$0 and id 12 calls setupUI$lambda$14. A new handler therefore needs a new
        // case and a matching id where the listener is built.
        switch (this.$callbackId) {
            case 0:
                SettingsActivity.setupUI$lambda$20(this.$onLogCallback, view);
                return;
            case 1:
                SettingsActivity.setupUI$lambda$18(this.$onLogCallback, view);
                return;
            case 2:
                SettingsActivity.setupUI$lambda$24(this.$onLogCallback, view);
                return;
            case 3:
                SettingsActivity.setupUI$lambda$26(this.$onLogCallback, view);
                return;
            case 4:
                SettingsActivity.setupUI$lambda$29(this.$onLogCallback, view);
                return;
            case 5:
                SettingsActivity.setupUI$lambda$31(this.$onLogCallback, view);
                return;
            case 6:
                SettingsActivity.onCreate$lambda$0(this.$onLogCallback, view);
                return;
            case 7:
                SettingsActivity.onCreate$lambda$13(this.$onLogCallback, view);
                return;
            case 8:
                SettingsActivity.setupUI$lambda$6$lambda$1(this.$onLogCallback, view);
                return;
            case 9:
                SettingsActivity.onCreate$lambda$14$lambda$3(this.$onLogCallback, view);
                return;
            case 10:
                SettingsActivity.onCreate$lambda$14$lambda$5(this.$onLogCallback, view);
                return;
            case 11:
                SettingsActivity.setupUI$lambda$13$lambda$5(this.$onLogCallback, view);
                return;
            case 12:
                SettingsActivity.setupUI$lambda$14(this.$onLogCallback, view);
                return;
            // An id outside 0 to 12, such as 13 or -1, falls through to setupUI$lambda$16 rather
            // than failing.
            default:
                SettingsActivity.setupUI$lambda$16(this.$onLogCallback, view);
                return;
        }
    }
}
