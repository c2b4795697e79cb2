/*
 * Binds a kind, a row id and a boolean flag. invoke casts its argument to h4.a_2 and passes flag,
 * row id and connection to one of five static Contact or Message DAO methods, returning that
 * method's result. Kinds 0 to 3 each pick one method, and any other kind goes to
 * updateTapDeliveredUpdate.
 */
package app.database.adapter;

import com.veldato.database.dao.ContactDao_Impl;
import com.veldato.database.dao.MessageDao_Impl;

/**
 * Runs the DAO call chosen by {@code kind}, passing the flag, the row id and the connection.
 */
public final class FlaggedIdDaoCall implements kotlin.jvm.functions.Function1<Object, Object> {

    public final int kind;
    public final long rowId;
    public final boolean flag;

    /**
     * Parameters arrive as kind, rowId, flag, but invoke passes them as flag then rowId.
     */
    public FlaggedIdDaoCall(int kind, long rowId, boolean flag) {
        this.kind = kind;
        this.flag = flag;
        this.rowId = rowId;
    }

    @Override
    public final Object invoke(Object conn) {
        switch (this.kind) {
            case 0: return ContactDao_Impl.queryUpdateBlockedStatus(this.flag, this.rowId, (h4.a_2) conn);
            case 1: return ContactDao_Impl.queryUpdateDistressContactStatus(this.flag, this.rowId, (h4.a_2) conn);
            case 2: return ContactDao_Impl.querySetPinned(this.flag, this.rowId, (h4.a_2) conn);
            case 3: return MessageDao_Impl.setPinnedUpdate(this.flag, this.rowId, (h4.a_2) conn);
            default: return MessageDao_Impl.updateTapDeliveredUpdate(this.flag, this.rowId, (h4.a_2) conn);
        }
    }
}
