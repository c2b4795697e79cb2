/*
 * Captures a long, a CallHistoryDao_Impl and a case number so that a Kotlin one-argument function
 * can later run one of three static call history methods on the a_2 it receives.
 */
package app.database.adapter;

import com.veldato.database.dao.CallHistoryDao_Impl;
import kotlin.jvm.functions.Function1;
import h4.a_2;

public final class CallHistoryIdAction implements Function1<Object, Object> {
    public final CallHistoryDao_Impl dao;
    public final int caseIndex;
    public final long longArg;
    public CallHistoryIdAction(long longArg, CallHistoryDao_Impl dao, int caseIndex) { this.caseIndex = caseIndex; this.longArg = longArg; this.dao = dao; }

    @Override
    public final Object invoke(Object conn) {
        switch (caseIndex) {
            case 0: return CallHistoryDao_Impl.queryCallHistoryForContact(longArg, dao, (a_2) conn);
            case 1: return CallHistoryDao_Impl.queryLastCallForContact(longArg, dao, (a_2) conn);
            // Every caseIndex except 0 and 1 falls through to queryCallHistoryForContactList, so
            // the value 2 is never checked explicitly.
            default: return CallHistoryDao_Impl.queryCallHistoryForContactList(longArg, dao, (a_2) conn);
        }
    }
}
