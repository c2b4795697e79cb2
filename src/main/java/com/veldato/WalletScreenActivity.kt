package com.veldato

import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.services.SolanaService

/** What the wallet screens share: the key manager, Solana access, the database and short addresses. */
abstract class WalletScreenActivity : BaseActivity() {

    val keyManager: KeyManager by lazy { KeyManager.getInstance(this) }
    val solanaService: SolanaService by lazy { SolanaService(this) }
    var currentWalletId: String = ""
    var currentWalletName: String = ""
    var currentWalletAddress: String = ""

    fun database(): VeldaToDatabase = VeldaToDatabase.getInstance(this, keyManager.getDatabasePassphrase())

    /** "AbCd...WxYz" for an address; short ones stay whole. */
    fun formatAddressShort(address: String): String =
        if (address.length <= 12) address else "${address.take(4)}...${address.takeLast(4)}"
}
