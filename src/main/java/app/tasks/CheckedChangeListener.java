/*
 * Routes checked-state changes of a CompoundButton to one of eight handlers chosen by $callbackId.
 * Ids 0 to 5 pass the change to a static handler of the activity held in $onLogCallback, and id 6
 * passes the held object to a WalletSettingsActivity handler as a plain View. Any other id treats
 * $onLogCallback as a Chip in a CheckGroup. In that case the group's selection is updated first
 * and the chip's user listener is called afterwards, so that listener already sees the new group
 * state.
 */
package app.tasks;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.veldato.AccountCreatedActivity;
import com.veldato.CommunicationModeActivity;
import com.veldato.CreateAccountActivity;
import com.veldato.DuressPinActivity;
import com.veldato.SettingsActivity;
import com.veldato.TorHealthActivity;
import com.veldato.WalletSettingsActivity;

import checkable.CheckGroup;
import checkable.CheckedStateListener;
import holder.ListenerHolder;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int $callbackId;
    /**
     * Declared as KeyEvent.Callback, which both activities and views implement, so one field can
     * hold the activity, View or Chip that the switch casts it to.
     */
    public final KeyEvent.Callback $onLogCallback;

    public CheckedChangeListener(KeyEvent.Callback callback, int i) {
        this.$callbackId = i;
        this.$onLogCallback = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.$callbackId) {
            case 0:
                AccountCreatedActivity.onCreate$lambda$8$lambda$7((AccountCreatedActivity) this.$onLogCallback, compoundButton, z);
                return;
            case 1:
                CommunicationModeActivity.init$lambda$0((CommunicationModeActivity) this.$onLogCallback, compoundButton, z);
                return;
            case 2:
                CreateAccountActivity.showReusedPasswordDialog$lambda$7((CreateAccountActivity) this.$onLogCallback, compoundButton, z);
                return;
            case 3:
                DuressPinActivity.onCreate$lambda$4((DuressPinActivity) this.$onLogCallback, compoundButton, z);
                return;
            case 4:
                SettingsActivity.setupUI$lambda$5$lambda$0((SettingsActivity) this.$onLogCallback, compoundButton, z);
                return;
            case 5:
                TorHealthActivity.startMonitoring$lambda$19((TorHealthActivity) this.$onLogCallback, compoundButton, z);
                return;
            case 6:
                WalletSettingsActivity.initializeUI$lambda$12$lambda$11((View) this.$onLogCallback, compoundButton, z);
                return;
            default:
                {
                    Chip chip = (Chip) this.$onLogCallback;
                    // When this returns null the group update is skipped, and only the user
                    // listener below can run.
                    CheckedStateListener stateListener = CheckGroup.stateListenerOf(chip);
                    if (stateListener != null) {
                        // Update the chip's group and notify it when the selection changed
                        CheckGroup group = (CheckGroup) ((ListenerHolder) stateListener).target;
                        // Checking a chip calls check, and unchecking passes the group's required
                        // flag to uncheck. notifyChanged runs only when that call returns true, so
                        // the group is notified only when it reports a change.
                        if (z ? group.check(chip) : group.uncheck(chip, group.required)) {
                            group.notifyChanged();
                        }
                    }
                    CompoundButton.OnCheckedChangeListener listener = CheckGroup.userListenerOf(chip);
                    if (listener != null) {
                        listener.onCheckedChanged(compoundButton, z);
                    }
                    return;
                }
        }
    }
}
