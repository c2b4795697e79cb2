/*
 * Captures a boolean, an int, a long and a case number as a Kotlin one-argument function. It hands
 * them, with its a_2 argument, to one of two static MessageDao_Impl methods.
 */
package app.database.adapter;

import com.veldato.database.dao.MessageDao_Impl;
import kotlin.jvm.functions.Function1;
import h4.a_2;

public final class MessageFlagAction implements Function1<Object, Object> {
    public final int caseIndex;
    public final int intArg;
    public final long longArg;
    public final boolean flag;

    public MessageFlagAction(boolean flag, int intArg, long longArg, int caseIndex) {
        this.caseIndex = caseIndex;
        this.flag = flag;
        this.intArg = intArg;
        this.longArg = longArg;
    }

    @Override
    public final Object invoke(Object conn) {
        switch (caseIndex) {
            case 0: return MessageDao_Impl.updatePingDeliveredStatusUpdate(flag, intArg, longArg, (a_2) conn);
            // Every caseIndex except 0 selects updateDeliveredStatusUpdate.
            default: return MessageDao_Impl.updateDeliveredStatusUpdate(flag, intArg, longArg, (a_2) conn);
        }
    }
}
