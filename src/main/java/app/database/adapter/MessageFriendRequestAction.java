/*
 * Holds a string, an int, three longs and a case number as a Kotlin one-argument function. invoke
 * passes them, always in the order string, int, long, long, long, plus its a_2 argument, to one
 * MessageDao_Impl method or to one of two PendingFriendRequestDao_Impl methods. No constructor
 * takes the case number: each one fixes it, so the parameter order at the call site chooses the
 * operation.
 */
package app.database.adapter;

import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.dao.PendingFriendRequestDao_Impl;
import kotlin.jvm.functions.Function1;
import h4.a_2;

public final class MessageFriendRequestAction implements Function1<Object, Object> {
    public final int caseIndex;
    public final int intArg;
    public final long longArg;
    public final long longArg2;
    public final long longArg3;
    public final String stringArg;

    /**
     * Parameter order (int, long, long, String, long) gives case 0, and the trailing long becomes
     * longArg3.
     */
    public MessageFriendRequestAction(int intArg, long longArg, long longArg2, String stringArg, long longArg3) {
        caseIndex = 0;
        this.intArg = intArg;
        this.longArg = longArg;
        this.longArg2 = longArg2;
        this.stringArg = stringArg;
        this.longArg3 = longArg3;
    }

    /**
     * Parameter order (long, int, long, long, String) gives case 1.
     */
    public MessageFriendRequestAction(long longArg, int intArg, long longArg2, long longArg3, String stringArg) {
        caseIndex = 1;
        this.longArg = longArg;
        this.intArg = intArg;
        this.longArg2 = longArg2;
        this.longArg3 = longArg3;
        this.stringArg = stringArg;
    }

    /**
     * Parameter order (int, long, long, long, String) gives case 2. It differs from the case 0
     * form only in where the string sits.
     */
    public MessageFriendRequestAction(int intArg, long longArg, long longArg2, long longArg3, String stringArg) {
        caseIndex = 2;
        this.intArg = intArg;
        this.longArg = longArg;
        this.longArg2 = longArg2;
        this.longArg3 = longArg3;
        this.stringArg = stringArg;
    }

    @Override
    public final Object invoke(Object conn) {
        switch (caseIndex) {
            case 0: return MessageDao_Impl.updateRetryErrorUpdate(stringArg, intArg, longArg, longArg2, longArg3, (a_2) conn);
            case 1: return PendingFriendRequestDao_Impl.updateCachedCompatRequest(stringArg, intArg, longArg, longArg2, longArg3, (a_2) conn);
            default: return PendingFriendRequestDao_Impl.updateCachedCompatResponse(stringArg, intArg, longArg, longArg2, longArg3, (a_2) conn);
        }
    }
}
