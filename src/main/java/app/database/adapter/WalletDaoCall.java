/*
 * Holds a wallet DAO, one Wallet and a kind code, so invoke can later run the matching static DAO
 * routine on the SQLiteConnection it receives.
 */
package app.database.adapter;

import androidx.sqlite.SQLiteConnection;
import com.veldato.database.dao.WalletDao_Impl;
import com.veldato.database.entities.Wallet;
import kotlin.jvm.functions.Function1;

public final class WalletDaoCall implements Function1 {
    public final int kind;
    public final WalletDao_Impl dao;
    public final Wallet wallet;

    public WalletDaoCall(WalletDao_Impl dao, Wallet wallet, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.wallet = wallet;
    }

    @Override
    public final Object invoke(Object p0) {
        // Kind 0 calls the update routine, 1 the insert routine, and any other value the delete
        // routine, each with the stored dao and wallet.
        switch (kind) {
            case 0: return WalletDao_Impl.updateWalletBlock(dao, wallet, (SQLiteConnection) p0);
            case 1: return WalletDao_Impl.insertWalletBlock(dao, wallet, (SQLiteConnection) p0);
            default: return WalletDao_Impl.deleteWalletBlock(dao, wallet, (SQLiteConnection) p0);
        }
    }

}
