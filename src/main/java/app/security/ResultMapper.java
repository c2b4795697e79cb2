/*
 * Routes a one-argument invoke to one of many static lambda bodies, chosen by the classId fixed at
 * construction. These bodies live in the replay protection, the chat and group message adapters,
 * and the call, contact, key chain, group and message DAO implementations. The argument is cast to
 * the type the chosen body takes, so a mismatched argument throws ClassCastException. A single
 * class thus covers thirty distinct callbacks.
 */
package app.security;

import com.veldato.adapters.ChatListItem;
import com.veldato.adapters.MessageAdapter;
import com.veldato.crypto.NLx402ReplayProtection;
import com.veldato.database.dao.CallHistoryDao_Impl;
import com.veldato.database.dao.CallQualityLogDao_Impl;
import com.veldato.database.dao.ContactDao_Impl;
import com.veldato.database.dao.ContactKeyChainDao_Impl;
import com.veldato.database.dao.GroupDao_Impl;
import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.ui.adapters.GroupChatMessage;
import com.veldato.ui.adapters.GroupMessageAdapter;

import results.ByteResult;

// One function object for many single-argument callbacks, chosen by classId.
public final class ResultMapper implements kotlin.jvm.functions.Function1<Object, Object> {
    /**
     * Ids 0 to 28 each have a case; every other value falls to the default.
     */
    public final int classId;

    public ResultMapper(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.classId) {
            // Case 0 takes a String.
            case 0:
                return NLx402ReplayProtection.transformLambda((String) obj);
            // Case 1 takes a ChatListItem, and cases 2 and 3 take a GroupChatMessage.
            case 1:
                return MessageAdapter.chatListItemLambda((ChatListItem) obj);
            case 2:
                return GroupMessageAdapter.groupMessageKeyLambda((GroupChatMessage) obj);
            case 3:
                return GroupMessageAdapter.groupMessageSortLambda((GroupChatMessage) obj);
            // Cases 4 through 28, and the default, all take a ByteResult.
            case 4:
                return CallHistoryDao_Impl.buildDeleteAllActionLambda((ByteResult) obj);
            case 5:
                return CallQualityLogDao_Impl.queryLastLogLambda((ByteResult) obj);
            case 6:
                return CallQualityLogDao_Impl.executeDeleteAllLambda((ByteResult) obj);
            case 7:
                return CallQualityLogDao_Impl.queryCountLambda((ByteResult) obj);
            case 8:
                return ContactDao_Impl.queryPinnedContactsLambda((ByteResult) obj);
            case 9:
                return ContactDao_Impl.queryAllContactsFlowLambda((ByteResult) obj);
            case 10:
                return ContactDao_Impl.queryDeleteAllContactsLambda((ByteResult) obj);
            case 11:
                return ContactDao_Impl.queryDistressContactsLambda((ByteResult) obj);
            case 12:
                return ContactDao_Impl.queryContactCountLambda((ByteResult) obj);
            case 13:
                return ContactDao_Impl.queryAllConfirmedContactsLambda((ByteResult) obj);
            case 14:
                return ContactDao_Impl.queryContactsNeedingTapSyncLambda((ByteResult) obj);
            case 15:
                return ContactKeyChainDao_Impl.keyChainQueryLambda((ByteResult) obj);
            case 16:
                return ContactKeyChainDao_Impl.keyChainCountLambda((ByteResult) obj);
            case 17:
                return ContactKeyChainDao_Impl.keyChainDeleteLambda((ByteResult) obj);
            case 18:
                return GroupDao_Impl.getAllGroupsFlowLambda((ByteResult) obj);
            case 19:
                return GroupDao_Impl.deleteAllGroupsLambda((ByteResult) obj);
            case 20:
                return GroupDao_Impl.getGroupCountLambda((ByteResult) obj);
            case 21:
                return GroupDao_Impl.getPinnedGroupsLambda((ByteResult) obj);
            case 22:
                return GroupDao_Impl.countPendingInvitesLambda((ByteResult) obj);
            case 23:
                return GroupDao_Impl.countGroupsNeedingAttentionLambda((ByteResult) obj);
            case 24:
                return GroupDao_Impl.getAllGroupsLambda((ByteResult) obj);
            case 25:
                return MessageDao_Impl.queryContactsWithPongReceivedLambda((ByteResult) obj);
            case 26:
                return MessageDao_Impl.queryMessagesAwaitingPongLambda((ByteResult) obj);
            case 27:
                return MessageDao_Impl.resetAllRetryBackoffsUpdateLambda((ByteResult) obj);
            case 28:
                return MessageDao_Impl.queryLastMessagePerContactLambda((ByteResult) obj);
            // Any classId outside 0–28, including negative values, lands here.
            default:
                return MessageDao_Impl.queryUnreadCountsGroupedLambda((ByteResult) obj);
        }
    }
}
