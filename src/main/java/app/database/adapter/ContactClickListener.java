/*
 * Holds a kind code, a string and three longs, fixed at construction, so one Function1 can later
 * run a chosen static DAO routine on the SQLiteConnection passed to invoke.
 */
package app.database.adapter;

import androidx.sqlite.SQLiteConnection;
import com.veldato.database.dao.ContactKeyChainDao_Impl;
import com.veldato.database.dao.PendingFriendRequestDao_Impl;
import kotlin.jvm.functions.Function1;

public final class ContactClickListener implements Function1 {
    public final int kind;
    public final long valueOne;
    public final long valueThree;
    public final long valueTwo;
    public final String tag;

    public ContactClickListener(int kind, long valueOne, long valueTwo, long valueThree,
                                String tag) {
        this.kind = kind;
        this.tag = tag;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
    }

    @Override
    public final Object invoke(Object p0) {
        // Kind 0 picks the send-chain routine, 1 the receive-chain routine, and any other value
        // the friend-request routine; each gets tag and the three values in order, and an argument
        // that is not a SQLiteConnection fails the cast.
        switch (kind) {
            case 0: return ContactKeyChainDao_Impl.updateSendChainBlock(tag, valueOne, valueTwo, valueThree, (SQLiteConnection) p0);
            case 1: return ContactKeyChainDao_Impl.updateReceiveChainBlock(tag, valueOne, valueTwo, valueThree, (SQLiteConnection) p0);
            default: return PendingFriendRequestDao_Impl.updateRequestBlock(tag, valueOne, valueTwo, valueThree, (SQLiteConnection) p0);
        }
    }

}
