/*
 * Dispatches a dialog button press to a showDialog handler on one of five activity classes, or to
 * a ConfirmAction, according to an index fixed at construction. The stored object is cast only
 * when a press arrives, so it must match the type that index expects.
 */
package app.tasks;

import android.content.DialogInterface;

import com.veldato.AccountCreatedActivity;
import com.veldato.AddFriendActivity;
import com.veldato.CallHistoryActivity;
import com.veldato.VaultActivity;
import com.veldato.WalletIdentityActivity;
import com.veldato.WipeAccountActivity;

/**
 * One dialog-button listener is shared by several activities. caseId tells which type f$0
 * holds, and the button index is passed through.
 */
public final class DialogButtonClickListener implements DialogInterface.OnClickListener {
    public final int caseId;
    /**
     * Must match caseId: a mismatched type fails with ClassCastException on the first press, not
     * at construction.
     */
    public final Object f$0;

    public DialogButtonClickListener(int i, Object obj) {
        this.caseId = i;
        this.f$0 = obj;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.caseId) {
            case 0:
                AccountCreatedActivity.showDialog$lambda$0((AccountCreatedActivity) this.f$0, dialogInterface, i);
                return;
            case 1:
                AddFriendActivity.showDialog$lambda$0((AddFriendActivity) this.f$0, dialogInterface, i);
                return;
            case 2:
                CallHistoryActivity.showDialog$lambda$0((CallHistoryActivity) this.f$0, dialogInterface, i);
                return;
            case 3:
                int i2 = VaultActivity.$stable;
                ((ConfirmAction) this.f$0).invoke();
                return;
            case 4:
                WalletIdentityActivity.showDialog$lambda$0((WalletIdentityActivity) this.f$0, dialogInterface, i);
                return;
            // Index 5 and any other unmatched value, including a negative one, reach the
            // wipe-account handler.
            default:
                WipeAccountActivity.showDialog$lambda$0((WipeAccountActivity) this.f$0, dialogInterface, i);
                return;
        }
    }
}
