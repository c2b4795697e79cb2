package app.tasks

import android.content.Context
import com.veldato.CreateAccountActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Wallet
import com.veldato.services.ContactCardManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.web3j.crypto.MnemonicUtils
import java.security.SecureRandom

/**
 * Makes the new root identity for create-account: 12 seed words, the keys and onions from them,
 * the seed wrapped under the device password, the contact PIN, invite token, username and main wallet.
 */
class CreateAccountTask(
    private val activity: CreateAccountActivity,
    private val username: String,
    private val password: String,
    @Suppress("unused") private val continuation: Any?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val entropy = ByteArray(16) // 128 bits for 12-word mnemonic
        SecureRandom().nextBytes(entropy)
        setUpIdentity(activity, MnemonicUtils.generateMnemonic(entropy), username, password)
    }

    companion object {
        /** Makes the identity from the seed words; restore uses it with the words the user typed. */
        fun setUpIdentity(context: Context, mnemonic: String, username: String, password: String) {
            val keyManager = KeyManager.getInstance(context)
            if (keyManager.isInitialized()) {
                throw IllegalStateException("An account already exists on this device")
            }
            keyManager.initializeFromSeed(mnemonic)
            if (!keyManager.rewrapSeed(keyManager.getSystemPassword(), password, true)) {
                throw IllegalStateException("Failed to protect the seed with the device password")
            }
            keyManager.createFriendRequestOnion()
            keyManager.storeIPFSCID(keyManager.deriveIPFSCID(mnemonic))
            keyManager.storeContactPin(ContactCardManager(context).generateRandomPin())
            keyManager.storePinRotationTimestamp(System.currentTimeMillis())
            keyManager.generateAndStoreInviteToken()
            keyManager.storeUsername(username)
            // The identity's own Solana key is the main wallet, which pays accepted payment requests.
            val now = System.currentTimeMillis()
            runBlocking {
                VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase()).walletDao()
                    .insertWallet(Wallet("main", "Main Wallet", keyManager.getSolanaAddress(), true, now, now))
            }
        }
    }
}
