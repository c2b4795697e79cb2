/*
 * Stores a string, a long and a case number and acts as a Kotlin one-argument function. invoke
 * casts the argument to a_2 and calls one of nineteen static methods across eight DAO classes,
 * always passing the string first and the long second. Both constructors fill the same three
 * fields and differ only in parameter order, so a caller holding the long before the string gets
 * an identical object. The case number alone selects the statement, with no range check.
 */
package app.database.adapter;

import com.veldato.database.dao.CallHistoryDao_Impl;
import com.veldato.database.dao.ContactDao_Impl;
import com.veldato.database.dao.GroupDao_Impl;
import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.dao.MessageReactionDao_Impl;
import com.veldato.database.dao.PendingFriendRequestDao_Impl;
import com.veldato.database.dao.PingInboxDao_Impl;
import com.veldato.database.dao.WalletDao_Impl;
import kotlin.jvm.functions.Function1;
import h4.a_2;

public final class DaoQueryAction implements Function1<Object, Object> {
    public final String stringArg;
    public final long longArg;
    public final int caseIndex;
    /**
     * Both constructors produce the same object for the same values. For example, ("a", 5L, 3) and
     * (5L, "a", 3) both run queryUpdateContactDisplayName("a", 5, conn).
     */
    public DaoQueryAction(String stringArg, long longArg, int caseIndex) { this.caseIndex = caseIndex; this.stringArg = stringArg; this.longArg = longArg; }
    public DaoQueryAction(long longArg, String stringArg, int caseIndex) { this.caseIndex = caseIndex; this.longArg = longArg; this.stringArg = stringArg; }

    @Override
    public final Object invoke(Object conn) {
        // Groups: 0 is CallHistoryDao_Impl, 1-3 ContactDao_Impl, 4 GroupDao_Impl, 5-6
        // MessageDao_Impl, 7 MessageReactionDao_Impl, 8-9 PendingFriendRequestDao_Impl, 10-17
        // PingInboxDao_Impl, and anything else WalletDao_Impl.
        switch (caseIndex) {
            case 0: return CallHistoryDao_Impl.buildUpdateCallDurationAction(stringArg, longArg, (a_2) conn);
            case 1: return ContactDao_Impl.queryUpdateContactNickname(stringArg, longArg, (a_2) conn);
            case 2: return ContactDao_Impl.queryUpdateContactPhoto(stringArg, longArg, (a_2) conn);
            case 3: return ContactDao_Impl.queryUpdateContactDisplayName(stringArg, longArg, (a_2) conn);
            case 4: return GroupDao_Impl.updateLastActivity(stringArg, longArg, (a_2) conn);
            case 5: return MessageDao_Impl.updatePingWireBytesUpdate(stringArg, longArg, (a_2) conn);
            case 6: return MessageDao_Impl.updateLastErrorUpdate(stringArg, longArg, (a_2) conn);
            case 7: return MessageReactionDao_Impl.executeReactionQuery(stringArg, longArg, (a_2) conn);
            case 8: return PendingFriendRequestDao_Impl.updateRequestKeyStatement(stringArg, longArg, (a_2) conn);
            case 9: return PendingFriendRequestDao_Impl.updateRequestProofStatement(stringArg, longArg, (a_2) conn);
            case 10: return PingInboxDao_Impl.queryClaimForAutoDownloadRetry(stringArg, longArg, (a_2) conn);
            case 11: return PingInboxDao_Impl.queryClaimForManualDownload(stringArg, longArg, (a_2) conn);
            case 12: return PingInboxDao_Impl.queryReclaimFromManual(stringArg, longArg, (a_2) conn);
            case 13: return PingInboxDao_Impl.queryClearPingWireBytes(stringArg, longArg, (a_2) conn);
            case 14: return PingInboxDao_Impl.queryClaimForAutoDownload(stringArg, longArg, (a_2) conn);
            case 15: return PingInboxDao_Impl.queryTransitionToPongSent(stringArg, longArg, (a_2) conn);
            case 16: return PingInboxDao_Impl.queryReclaimForRetry(stringArg, longArg, (a_2) conn);
            case 17: return PingInboxDao_Impl.queryUpdatePingAckTime(stringArg, longArg, (a_2) conn);
            // Reached by 18 and by any index outside 0 to 17.
            default: return WalletDao_Impl.updateLastUsedQuery(stringArg, longArg, (a_2) conn);
        }
    }
}
