/*
 * Bundles an int, two longs and a case number into a Kotlin one-argument function. Its invoke
 * hands all three values, always in the order int, long, long, together with its a_2 argument, to
 * one of five static methods across four DAO classes.
 */
package app.database.adapter;

import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.dao.PendingGroupDeliveryDao_Impl;
import com.veldato.database.dao.PendingProfilePhotoDao_Impl;
import com.veldato.database.dao.PingInboxDao_Impl;
import kotlin.jvm.functions.Function1;
import h4.a_2;

public final class DaoLongPairAction implements Function1<Object, Object> {
    public final int caseIndex;
    public final int intArg;
    public final long longArg;
    public final long longArg2;

    /**
     * Takes the index second. The long parameters keep the field order, so longArg is always
     * passed before longArg2.
     */
    public DaoLongPairAction(int intArg, int caseIndex, long longArg, long longArg2) {
        this.caseIndex = caseIndex;
        this.intArg = intArg;
        this.longArg = longArg;
        this.longArg2 = longArg2;
    }

    /**
     * Shorthand that fixes caseIndex at 0, so objects built this way always target
     * MessageDao_Impl.updateStateUpdate.
     */
    public DaoLongPairAction(int intArg, long longArg, long longArg2) {
        this.caseIndex = 0;
        this.longArg = longArg;
        this.longArg2 = longArg2;
        this.intArg = intArg;
    }

    @Override
    public final Object invoke(Object conn) {
        switch (caseIndex) {
            case 0: return MessageDao_Impl.updateStateUpdate(intArg, longArg, longArg2, (a_2) conn);
            case 1: return MessageDao_Impl.updateRetryStateUpdate(intArg, longArg, longArg2, (a_2) conn);
            case 2: return PendingGroupDeliveryDao_Impl.updateRetryStatement(intArg, longArg, longArg2, (a_2) conn);
            case 3: return PendingProfilePhotoDao_Impl.updatePhotoRetryStatement(intArg, longArg, longArg2, (a_2) conn);
            // Indexes of 4 and above, or below 0, all run queryReleaseStuckClaims.
            default: return PingInboxDao_Impl.queryReleaseStuckClaims(intArg, longArg, longArg2, (a_2) conn);
        }
    }
}
