/*
 * Binds an int index, a long row id and a selector. invoke casts its argument to h4.a_2 and passes
 * index, row id and connection to one of nine static DAO methods, returning that method's result.
 * Selectors 0 to 7 each pick one method, and 8 or any other value, negatives included, goes to
 * queryDeleteStuckPongs. Nothing else is kept between calls.
 */
package app.database.adapter;

import com.veldato.database.dao.ContactDao_Impl;
import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.dao.PendingFriendRequestDao_Impl;
import com.veldato.database.dao.PingInboxDao_Impl;

/**
 * Runs the DAO call chosen by {@code selector}, passing an int value, a long value
 * and the connection.
 */
public final class IndexedDaoCall implements kotlin.jvm.functions.Function1<Object, Object> {

    public final int selector;
    public final long rowId;
    public final int index;

    /**
     * Only the parameter order differs between the two constructors, so new IndexedDaoCall(3, 7L,
     * 1) resolves here and new IndexedDaoCall(7L, 3, 1) resolves below. Both end with index 3,
     * rowId 7 and selector 1.
     */
    public IndexedDaoCall(int index, long rowId, int selector) {
        this.selector = selector;
        this.index = index;
        this.rowId = rowId;
    }

    public IndexedDaoCall(long rowId, int index, int selector) {
        this.selector = selector;
        this.rowId = rowId;
        this.index = index;
    }

    @Override
    public final Object invoke(Object conn) {
        // However the object was built, the int is always passed before the long.
        switch (this.selector) {
            case 0: return ContactDao_Impl.queryUpdateTrustLevel(this.index, this.rowId, (h4.a_2) conn);
            case 1: return MessageDao_Impl.updateMessageStatusUpdate(this.index, this.rowId, (h4.a_2) conn);
            case 2: return MessageDao_Impl.queryRecentMessages(this.index, this.rowId, (h4.a_2) conn);
            case 3: return MessageDao_Impl.queryFastRetryCandidates(this.index, this.rowId, (h4.a_2) conn);
            case 4: return PendingFriendRequestDao_Impl.intAndLongStatement(this.index, this.rowId, (h4.a_2) conn);
            case 5: return PingInboxDao_Impl.queryDeleteAbandonedPings(this.index, this.rowId, (h4.a_2) conn);
            case 6: return PingInboxDao_Impl.queryDeleteOldCompleted(this.index, this.rowId, (h4.a_2) conn);
            case 7: return PingInboxDao_Impl.queryPendingByContact(this.index, this.rowId, (h4.a_2) conn);
            default: return PingInboxDao_Impl.queryDeleteStuckPongs(this.index, this.rowId, (h4.a_2) conn);
        }
    }
}
