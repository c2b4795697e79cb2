/*
 * Binds a key-chain DAO and one ContactKeyChain to a kind code, so invoke can later run the
 * matching static DAO routine on the SQLiteConnection it receives.
 */
package app.database.adapter;

import androidx.sqlite.SQLiteConnection;
import com.veldato.database.dao.ContactKeyChainDao_Impl;
import com.veldato.database.entities.ContactKeyChain;
import kotlin.jvm.functions.Function1;

public final class ContactItem implements Function1 {
    public final int kind;
    public final ContactKeyChainDao_Impl dao;
    public final ContactKeyChain chain;

    public ContactItem(ContactKeyChainDao_Impl dao, ContactKeyChain chain, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.chain = chain;
    }

    @Override
    public final Object invoke(Object p0) {
        // Kind 0 calls the update routine, 1 the insert routine, and any other value the delete
        // routine, each with the stored dao and chain.
        switch (kind) {
            case 0: return ContactKeyChainDao_Impl.updateKeyChainBlock(dao, chain, (SQLiteConnection) p0);
            case 1: return ContactKeyChainDao_Impl.insertKeyChainBlock(dao, chain, (SQLiteConnection) p0);
            default: return ContactKeyChainDao_Impl.deleteKeyChainBlock(dao, chain, (SQLiteConnection) p0);
        }
    }

}
