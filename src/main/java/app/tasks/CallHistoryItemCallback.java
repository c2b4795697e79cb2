/*
 * Sends a CallHistory record to one of two CallHistoryActivity handlers chosen by kind and returns
 * that handler's result. Kind 0 selects the primary action, and any other value selects the
 * secondary action.
 */
package app.tasks;

import com.veldato.CallHistoryActivity;
import com.veldato.database.entities.CallHistory;

import kotlin.jvm.functions.Function1;

public final class CallHistoryItemCallback implements Function1 {
    public final int kind;
    public final CallHistoryActivity activity;

    public CallHistoryItemCallback(CallHistoryActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object record) {
        int i = kind;
        CallHistoryActivity activity = this.activity;
        // The cast runs before the switch, so a non-CallHistory argument fails whatever kind is
        // set.
        CallHistory callRecord = (CallHistory) record;
        switch (i) {
            case 0:  {
                return CallHistoryActivity.onHistoryPrimaryAction(activity, callRecord);
            }
            default: {
                return CallHistoryActivity.onHistorySecondaryAction(activity, callRecord);
            }
        }
    }
}
