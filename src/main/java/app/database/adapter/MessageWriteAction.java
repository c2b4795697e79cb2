/*
 * Pairs a MessageDao_Impl with one Message and a case number, so that a Kotlin one-argument
 * function can later pass both, plus its a_2 argument, to one of three static MessageDao_Impl
 * methods.
 */
package app.database.adapter;

import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.entities.Message;
import kotlin.jvm.functions.Function1;
import h4.a_2;

public final class MessageWriteAction implements Function1<Object, Object> {
    public final MessageDao_Impl dao;
    public final com.veldato.database.entities.Message message;
    public final int caseIndex;

    public MessageWriteAction(MessageDao_Impl dao, com.veldato.database.entities.Message message, int caseIndex) {
        this.caseIndex = caseIndex;
        this.dao = dao;
        this.message = message;
    }

    @Override
    public Object invoke(Object param) {
        final com.veldato.database.entities.Message msg = this.message;
        // The cast fails with ClassCastException for an argument that is not an a_2, before any
        // DAO call is made.
        final a_2 conn = (a_2) param;
        return switch (this.caseIndex) {
            case 0 -> MessageDao_Impl.invokeInsertMessage(this.dao, msg, conn);
            case 1 -> MessageDao_Impl.invokeDeleteMessage(this.dao, msg, conn);
            // Any caseIndex other than 0 or 1 runs invokeUpdateMessage.
            default -> MessageDao_Impl.invokeUpdateMessage(this.dao, msg, conn);
        };
    }
}
