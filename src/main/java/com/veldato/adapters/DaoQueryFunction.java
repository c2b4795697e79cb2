/*
 * Packs one long id and an int selector into a Kotlin Function1 so that one class can stand in for
 * many lambdas: invoke casts its argument and forwards it, with the id, to one static adapter
 * helper or DAO implementation method. Selectors 0 and 1 expect a Chat or a Message, while every
 * other selector expects an h4.a_2 and calls into CallHistoryDao_Impl, CallQualityLogDao_Impl,
 * ContactDao_Impl, ContactKeyChainDao_Impl or MessageDao_Impl. The callee's return value is handed
 * back as an Object unchanged.
 */
package com.veldato.adapters;

import com.veldato.database.dao.CallHistoryDao_Impl;
import com.veldato.database.dao.CallQualityLogDao_Impl;
import com.veldato.database.dao.ContactDao_Impl;
import com.veldato.database.dao.ContactKeyChainDao_Impl;
import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.entities.Message;
import com.veldato.models.Chat;

public final class DaoQueryFunction implements kotlin.jvm.functions.Function1<Object, Object> {
    /**
     * Passed unchanged to whichever method the selector picks, so the caller must supply the kind
     * of id that method expects.
     */
    public final long id;
    /**
     * Cases 0 through 27 are explicit; any other value, including 28 or a negative number, takes
     * the default branch.
     */
    public final int selector;

    public DaoQueryFunction(long id, int n) {
        this.selector = n;
        this.id = id;
    }

    @Override
    public final Object invoke(Object object) {
        // Each branch casts before calling, so an argument of the wrong type for the selector
        // fails with a ClassCastException instead of reaching the callee.
        switch (this.selector) {
            // Selectors 0 and 1 take a single list model object rather than an h4.a_2, and hand it
            // to the adapter's static helper together with the stored id.
            case 0: {
                Chat chat = (Chat)object;
                return ChatAdapter.hasChatId(this.id, chat);
            }
            case 1: {
                Message message = (Message)object;
                return MessageAdapter.hasMessageId(this.id, message);
            }
            // Selectors 2 to 4 go to the call history and call quality log DAOs; for example a
            // function built with (id, 2) calls buildDeleteOlderThanAction(id, connection).
            case 2: {
                h4.a_2 connection = (h4.a_2)object;
                return CallHistoryDao_Impl.buildDeleteOlderThanAction(this.id, connection);
            }
            case 3: {
                h4.a_2 connection = (h4.a_2)object;
                return CallHistoryDao_Impl.buildDeleteByContactAction(this.id, connection);
            }
            case 4: {
                h4.a_2 connection = (h4.a_2)object;
                return CallQualityLogDao_Impl.executeDeleteOldLogs(this.id, connection);
            }
            // Selectors 5 and 6 go to ContactDao_Impl, and 7 and 8 to ContactKeyChainDao_Impl.
            case 5: {
                h4.a_2 connection = (h4.a_2)object;
                return ContactDao_Impl.queryMarkTapSent(this.id, connection);
            }
            case 6: {
                h4.a_2 connection = (h4.a_2)object;
                return ContactDao_Impl.queryContactById(this.id, connection);
            }
            case 7: {
                h4.a_2 connection = (h4.a_2)object;
                return ContactKeyChainDao_Impl.queryKeyChainForContact(this.id, connection);
            }
            case 8: {
                h4.a_2 connection = (h4.a_2)object;
                return ContactKeyChainDao_Impl.updateKeyChainForContact(this.id, connection);
            }
            // Selectors 9 to 27 and the default branch all call MessageDao_Impl; since callers
            // name a query only by its number, renumbering these cases would send existing callers
            // to different queries.
            case 9: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.revertStaleSentUpdate(this.id, connection);
            }
            case 10: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.deleteExpiredMessagesUpdate(this.id, connection);
            }
            case 11: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.queryMessagesPendingBlobSend(this.id, connection);
            }
            case 12: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.queryLastMessageForContact(this.id, connection);
            }
            case 13: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.unstickStaleSentUpdate(this.id, connection);
            }
            case 14: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.markAllAsReadUpdate(this.id, connection);
            }
            case 15: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.queryMessagesForContact(this.id, connection);
            }
            case 16: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.markAsReadUpdate(this.id, connection);
            }
            case 17: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.selectMessageById(this.id, connection);
            }
            case 18: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.resetRetryBackoffsUpdate(this.id, connection);
            }
            case 19: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.queryAttachmentData(this.id, connection);
            }
            case 20: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.queryVoiceMessagesForContact(this.id, connection);
            }
            case 21: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.deleteMessageByIdUpdate(this.id, connection);
            }
            case 22: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.queryFastModePendingAck(this.id, connection);
            }
            case 23: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.queryPinnedMessages(this.id, connection);
            }
            case 24: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.queryExpiredMessages(this.id, connection);
            }
            case 25: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.queryMessagesForContactFlow(this.id, connection);
            }
            case 26: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.countMessagesQuery(this.id, connection);
            }
            case 27: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.countMessagesForContactQuery(this.id, connection);
            }
            // Reached for any selector not matched above, so an out-of-range value such as 99 or
            // -1 runs queryDeleteInfoForContact instead of failing.
            default: {
                h4.a_2 connection = (h4.a_2)object;
                return MessageDao_Impl.queryDeleteInfoForContact(this.id, connection);
            }
        }
    }
}
