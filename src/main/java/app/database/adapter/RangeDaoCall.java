/*
 * Binds two long values and a selector. invoke casts its argument to h4.a_2 and passes startId,
 * endId and the connection to one of eight static DAO methods, returning that method's result.
 * Selectors 0 to 6 each pick one method, and 7 or any other value goes to executeGetKey.
 */
package app.database.adapter;

import com.veldato.database.dao.ContactDao_Impl;
import com.veldato.database.dao.ContactKeyChainDao_Impl;
import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.dao.PendingFriendRequestDao_Impl;
import com.veldato.database.dao.SkippedMessageKeyDao_Impl;

/**
 * Runs the DAO call chosen by {@code selector}, passing two long values and the connection.
 */
public final class RangeDaoCall implements kotlin.jvm.functions.Function1<Object, Object> {

    public final int selector;
    public final long endId;
    public final long startId;

    /**
     * The values are stored as given, with no check that startId is less than or equal to endId.
     */
    public RangeDaoCall(int selector, long startId, long endId) {
        this.selector = selector;
        this.startId = startId;
        this.endId = endId;
    }

    @Override
    public final Object invoke(Object conn) {
        // startId always comes first, so each callee gets the values in constructor order,
        // whatever they mean to it.
        switch (this.selector) {
            case 0: return ContactDao_Impl.queryUpdateLastContactTime(this.startId, this.endId, (h4.a_2) conn);
            case 1: return ContactKeyChainDao_Impl.twoLongStatement(this.startId, this.endId, (h4.a_2) conn);
            case 2: return MessageDao_Impl.queryMessagesNeedingRetry(this.startId, this.endId, (h4.a_2) conn);
            case 3: return MessageDao_Impl.activatePendingTtlsUpdate(this.startId, this.endId, (h4.a_2) conn);
            case 4: return PendingFriendRequestDao_Impl.firstTwoLongStatement(this.startId, this.endId, (h4.a_2) conn);
            case 5: return PendingFriendRequestDao_Impl.secondTwoLongStatement(this.startId, this.endId, (h4.a_2) conn);
            case 6: return SkippedMessageKeyDao_Impl.executeDeleteKey(this.startId, this.endId, (h4.a_2) conn);
            default: return SkippedMessageKeyDao_Impl.executeGetKey(this.startId, this.endId, (h4.a_2) conn);
        }
    }
}
