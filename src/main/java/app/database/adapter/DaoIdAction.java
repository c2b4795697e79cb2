/*
 * Packs one long value and a case number into a Kotlin one-argument function. When it is invoked
 * with an a_2, it calls one of thirty static methods spread across nine DAO implementation
 * classes. No DAO instance is held: every target takes only the long and the a_2, so caseIndex
 * alone decides which statement runs. Callers must pass the index that matches the operation they
 * want, because the switch has no range check and nothing validates the pairing of index and
 * value.
 */
package app.database.adapter;

import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.dao.PendingFriendRequestDao_Impl;
import com.veldato.database.dao.PendingGroupApplyAckDao_Impl;
import com.veldato.database.dao.PendingGroupDeliveryDao_Impl;
import com.veldato.database.dao.PendingPingDao_Impl;
import com.veldato.database.dao.PendingProfilePhotoDao_Impl;
import com.veldato.database.dao.PingInboxDao_Impl;
import com.veldato.database.dao.ReceivedIdDao_Impl;
import com.veldato.database.dao.SkippedMessageKeyDao_Impl;
import kotlin.jvm.functions.Function1;
import h4.a_2;

/**
 * Single-long-argument DAO call; caseIndex selects the operation.
 */
public final class DaoIdAction implements Function1<Object, Object> {
    /**
     * Fixed at construction. Values 0 to 28 pick a specific method, and every other value,
     * negatives included, selects the last one.
     */
    public final int caseIndex;
    /**
     * Passed unchanged as the first argument of whichever method is chosen; what it means depends
     * entirely on that method.
     */
    public final long longArg;

    /**
     * Takes the long first and the index second, so a call site that swaps them still compiles
     * only if the long argument fits an int.
     */
    public DaoIdAction(long longArg, int caseIndex) {
        this.caseIndex = caseIndex;
        this.longArg = longArg;
    }

    @Override
    public final Object invoke(Object conn) {
        // Cases are grouped by DAO class: 0-5 MessageDao_Impl, 6-13 PendingFriendRequestDao_Impl,
        // 14-15 PendingGroupApplyAckDao_Impl, 16-18 PendingGroupDeliveryDao_Impl, 19
        // PendingPingDao_Impl, 20-21 PendingProfilePhotoDao_Impl, 22-25 PingInboxDao_Impl, 26
        // ReceivedIdDao_Impl, and 27 onward SkippedMessageKeyDao_Impl. Callers store these literal
        // numbers, so renumbering any case changes which statement an existing caller runs.
        switch (caseIndex) {
            // The cast to a_2 happens inside each branch, so an argument of the wrong type throws
            // ClassCastException only after the branch is chosen.
            case 0: return MessageDao_Impl.queryEncryptedPayload(longArg, (a_2) conn);
            case 1: return MessageDao_Impl.deleteMessagesForContactUpdate(longArg, (a_2) conn);
            case 2: return MessageDao_Impl.unstickFalseDeliveredUpdate(longArg, (a_2) conn);
            case 3: return MessageDao_Impl.queryUnreadCount(longArg, (a_2) conn);
            case 4: return MessageDao_Impl.queryPendingPingsForContact(longArg, (a_2) conn);
            case 5: return MessageDao_Impl.queryBlobLookupRows(longArg, (a_2) conn);
            case 6: return PendingFriendRequestDao_Impl.deleteExpiredRequests(longArg, (a_2) conn);
            case 7: return PendingFriendRequestDao_Impl.queryDueRequests(longArg, (a_2) conn);
            case 8: return PendingFriendRequestDao_Impl.queryRetryableRequests(longArg, (a_2) conn);
            case 9: return PendingFriendRequestDao_Impl.markFailedRequests(longArg, (a_2) conn);
            case 10: return PendingFriendRequestDao_Impl.queryRequestsForContact(longArg, (a_2) conn);
            case 11: return PendingFriendRequestDao_Impl.queryPendingRequests(longArg, (a_2) conn);
            case 12: return PendingFriendRequestDao_Impl.queryStaleRequests(longArg, (a_2) conn);
            case 13: return PendingFriendRequestDao_Impl.deleteRequestsForContact(longArg, (a_2) conn);
            case 14: return PendingGroupApplyAckDao_Impl.purgeStaleStatement(longArg, (a_2) conn);
            case 15: return PendingGroupApplyAckDao_Impl.getDueForRetryStatement(longArg, (a_2) conn);
            case 16: return PendingGroupDeliveryDao_Impl.deleteByIdStatement(longArg, (a_2) conn);
            case 17: return PendingGroupDeliveryDao_Impl.purgeStaleStatement(longArg, (a_2) conn);
            case 18: return PendingGroupDeliveryDao_Impl.getDueForRetryStatement(longArg, (a_2) conn);
            case 19: return PendingPingDao_Impl.purgeExpiredStatement(longArg, (a_2) conn);
            case 20: return PendingProfilePhotoDao_Impl.queryDuePhotosStatement(longArg, (a_2) conn);
            case 21: return PendingProfilePhotoDao_Impl.deletePhotoStatement(longArg, (a_2) conn);
            case 22: return PingInboxDao_Impl.queryCountPendingByContactAll(longArg, (a_2) conn);
            case 23: return PingInboxDao_Impl.queryDeleteByContact(longArg, (a_2) conn);
            case 24: return PingInboxDao_Impl.queryRenderableByContact(longArg, (a_2) conn);
            case 25: return PingInboxDao_Impl.queryCountPendingByContact(longArg, (a_2) conn);
            case 26: return ReceivedIdDao_Impl.runDeleteOldIds(longArg, (a_2) conn);
            case 27: return SkippedMessageKeyDao_Impl.executeDeleteByContact(longArg, (a_2) conn);
            case 28: return SkippedMessageKeyDao_Impl.executeDeleteOldKeys(longArg, (a_2) conn);
            // For example, caseIndex 29, or 100, runs executeGetKeyCount with longArg and the a_2.
            default: return SkippedMessageKeyDao_Impl.executeGetKeyCount(longArg, (a_2) conn);
        }
    }
}
