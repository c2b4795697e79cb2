/*
 * Holds two strings, a long and a case number, and works as a Kotlin one-argument function that
 * forwards them with its a_2 argument to one of three static DAO methods. The constructor used
 * picks the case: each constructor has its own parameter order and fixes caseIndex. invoke always
 * passes the first string, then the long, then the second string.
 */
package app.database.adapter;

import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.dao.MessageReactionDao_Impl;
import com.veldato.database.dao.PingInboxDao_Impl;
import kotlin.jvm.functions.Function1;
import h4.a_2;

public final class DaoStringAction implements Function1<Object, Object> {
    public final String stringArg;
    public final String stringArg2;
    public final long longArg;
    public final int caseIndex;

    /**
     * Parameter order (String, long, String) selects case 2, the PingInboxDao_Impl call.
     */
    public DaoStringAction(String stringArg, long longArg, String stringArg2) {
        this.caseIndex = 2;
        this.stringArg = stringArg;
        this.longArg = longArg;
        this.stringArg2 = stringArg2;
    }

    /**
     * Parameter order (long, String, String) selects case 1, the MessageReactionDao_Impl call.
     */
    public DaoStringAction(long longArg, String stringArg, String stringArg2) {
        this.caseIndex = 1;
        this.longArg = longArg;
        this.stringArg = stringArg;
        this.stringArg2 = stringArg2;
    }

    /**
     * Parameter order (String, String, long) selects case 0. The long still goes second when the
     * function is invoked.
     */
    public DaoStringAction(String stringArg, String stringArg2, long longArg) {
        this.caseIndex = 0;
        this.stringArg = stringArg;
        this.stringArg2 = stringArg2;
        this.longArg = longArg;
    }

    @Override
    public final Object invoke(Object conn) {
        switch (caseIndex) {
            case 0: return MessageDao_Impl.updatePaymentFieldsUpdate(stringArg, longArg, stringArg2, (a_2) conn);
            case 1: return MessageReactionDao_Impl.executeReactionWrite(stringArg, longArg, stringArg2, (a_2) conn);
            default: return PingInboxDao_Impl.queryUpdatePingWireBytes(stringArg, longArg, stringArg2, (a_2) conn);
        }
    }
}
