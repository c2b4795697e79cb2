/*
 * Captures an int, three longs and a case number as a Kotlin one-argument function. It forwards
 * them, int first and then the longs in field order, with its a_2 argument to one of three static
 * methods on MessageDao_Impl or PendingFriendRequestDao_Impl.
 */
package app.database.adapter;

import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.dao.PendingFriendRequestDao_Impl;
import kotlin.jvm.functions.Function1;
import h4.a_2;

public final class MessageLongTripleAction implements Function1<Object, Object> {
    public final int caseIndex;
    public final int intArg;
    public final long longArg;
    public final long longArg2;
    public final long longArg3;

    public MessageLongTripleAction(int intArg, long longArg, long longArg2, long longArg3, int caseIndex) {
        this.caseIndex = caseIndex;
        this.intArg = intArg;
        this.longArg = longArg;
        this.longArg2 = longArg2;
        this.longArg3 = longArg3;
    }

    /**
     * Long-first shorthand that fixes caseIndex at 1. Case 2 is reachable only through the other
     * constructor, with an explicit index.
     */
    public MessageLongTripleAction(long longArg, int intArg, long longArg2, long longArg3) {
        this.caseIndex = 1;
        this.longArg = longArg;
        this.intArg = intArg;
        this.longArg2 = longArg2;
        this.longArg3 = longArg3;
    }

    @Override
    public final Object invoke(Object conn) {
        switch (caseIndex) {
            case 0: return MessageDao_Impl.updateRetryScheduleUpdate(intArg, longArg, longArg2, longArg3, (a_2) conn);
            case 1: return PendingFriendRequestDao_Impl.updateCachedReceiveCompat(intArg, longArg, longArg2, longArg3, (a_2) conn);
            // Any index other than 0 and 1 lands here.
            default: return PendingFriendRequestDao_Impl.updateCachedRetryCompat(intArg, longArg, longArg2, longArg3, (a_2) conn);
        }
    }
}
