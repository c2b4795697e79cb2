/*
 * Stores three strings, a long and a case number as a Kotlin one-argument function. It passes them
 * in constructor order, with its a_2 argument, to one of two static PendingGroupApplyAckDao_Impl
 * methods.
 */
package app.database.adapter;

import com.veldato.database.dao.PendingGroupApplyAckDao_Impl;
import kotlin.jvm.functions.Function1;
import h4.a_2;

public final class PendingGroupApplyAckAction implements Function1<Object, Object> {
    public final int caseIndex;
    public final String firstArg;
    public final String secondArg;
    public final long longArg;
    public final String thirdArg;
    public PendingGroupApplyAckAction(String firstArg, String secondArg, long longArg, String thirdArg, int caseIndex) { this.caseIndex = caseIndex; this.firstArg = firstArg; this.secondArg = secondArg; this.longArg = longArg; this.thirdArg = thirdArg; }

    @Override
    public final Object invoke(Object conn) {
        // The fields are copied into locals of the same name, so the calls below read those
        // locals. Both methods receive firstArg, secondArg, longArg and thirdArg in that order.
        final String firstArg = this.firstArg;
        final String secondArg = this.secondArg;
        final String thirdArg = this.thirdArg;
        long longArg = this.longArg;
        switch (caseIndex) {
            case 0: return PendingGroupApplyAckDao_Impl.deleteOneStatement(firstArg, secondArg, longArg, thirdArg, (a_2) conn);
            // Every caseIndex except 0 runs acknowledgeUpToStatement.
            default: return PendingGroupApplyAckDao_Impl.acknowledgeUpToStatement(firstArg, secondArg, longArg, thirdArg, (a_2) conn);
        }
    }
}
