package app.database.adapter;

import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.database.dao.UsedSignatureDao_Impl;

/**
 * Runs the DAO call chosen by {@code selector}, passing a single long value and the connection.
 */
public final class CutoffDaoCall implements kotlin.jvm.functions.Function1<Object, Object> {

    public final int selector;
    public final long cutoff;

    /**
     * The value comes first and the selector last, the reverse of the other adapters in this
     * package.
     */
    public CutoffDaoCall(long cutoff, int selector) {
        this.selector = selector;
        this.cutoff = cutoff;
    }

    @Override
    public final Object invoke(Object conn) {
        // Only 0 selects the signature cleanup. Every other value passes the same long to the
        // image-message query.
        switch (this.selector) {
            case 0: return UsedSignatureDao_Impl.executeCleanupOldSignatures(this.cutoff, (h4.a_2) conn);
            default: return MessageDao_Impl.queryImageMessagesForContact(this.cutoff, (h4.a_2) conn);
        }
    }
}
