package com.veldato.security

import android.content.Context
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase

/** Debug aid: sets a contact's send and receive counters back to 0, keeping the chain keys. */
object ResetKeyChainCounters {
    @JvmStatic
    suspend fun resetCounters(context: Context, contactId: Long) {
        val dao = VeldaToDatabase.getInstance(context, KeyManager.getInstance(context).getDatabasePassphrase()).contactKeyChainDao()
        val chain = dao.getKeyChainByContactId(contactId) ?: throw IllegalStateException("No key chain for contact $contactId")
        dao.updateSendChainKey(contactId, chain.sendChainKeyBase64, 0)
        dao.updateReceiveChainKey(contactId, chain.receiveChainKeyBase64, 0)
    }
}
