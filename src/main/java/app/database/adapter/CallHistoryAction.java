/*
 * Wraps a CallHistoryDao_Impl and a case number as a Kotlin one-argument function. invoke casts
 * its argument to a_2 and forwards both to one of four static query methods, chosen by caseIndex.
 */
package app.database.adapter;

import com.veldato.database.dao.CallHistoryDao_Impl;
import kotlin.jvm.functions.Function1;
import h4.a_2;

public final class CallHistoryAction implements Function1<Object, Object> {
    public final CallHistoryDao_Impl dao;
    public final int caseIndex;
    public CallHistoryAction(CallHistoryDao_Impl dao, int caseIndex) { this.dao = dao; this.caseIndex = caseIndex; }

    @Override
    public final Object invoke(Object conn) {
        switch (caseIndex) {
            case 0: return CallHistoryDao_Impl.queryAllCallHistory(dao, (a_2) conn);
            case 1: return CallHistoryDao_Impl.queryAllCallHistoryList(dao, (a_2) conn);
            case 2: return CallHistoryDao_Impl.queryRecentCallHistory(dao, (a_2) conn);
            // Any caseIndex other than 0, 1 or 2, including negative values, lands here and runs
            // queryMissedCalls.
            default: return CallHistoryDao_Impl.queryMissedCalls(dao, (a_2) conn);
        }
    }
}
