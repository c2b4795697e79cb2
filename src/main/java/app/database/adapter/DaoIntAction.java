/*
 * Carries an int and a case number as a Kotlin one-argument function. It passes the int and its
 * a_2 argument to a static method of CallQualityLogDao_Impl, PendingFriendRequestDao_Impl or
 * PingInboxDao_Impl.
 */
package app.database.adapter;

import com.veldato.database.dao.CallQualityLogDao_Impl;
import com.veldato.database.dao.PendingFriendRequestDao_Impl;
import com.veldato.database.dao.PingInboxDao_Impl;
import kotlin.jvm.functions.Function1;
import h4.a_2;

public final class DaoIntAction implements Function1<Object, Object> {
    public final int caseIndex;
    public final int intArg;

    public DaoIntAction(int intArg, int caseIndex) { this.caseIndex = caseIndex; this.intArg = intArg; }

    @Override
    public final Object invoke(Object conn) {
        switch (caseIndex) {
            case 0: return CallQualityLogDao_Impl.queryRecentLogs(intArg, (a_2) conn);
            case 1: return PendingFriendRequestDao_Impl.purgeOldRequests(intArg, (a_2) conn);
            // Any index other than 0 or 1 reaches queryAllPending.
            default: return PingInboxDao_Impl.queryAllPending(intArg, (a_2) conn);
        }
    }
}
