package com.veldato

import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.services.CrdtGroupManager

/** What the group screens share: the group id from the intent, the database and the group manager. */
abstract class GroupScreenActivity : BaseActivity() {

    val groupId: String by lazy { intent.getStringExtra("group_id") ?: "" }
    val database: VeldaToDatabase by lazy { VeldaToDatabase.getInstance(this, KeyManager.getInstance(this).getDatabasePassphrase()) }
    val groupManager: CrdtGroupManager by lazy { CrdtGroupManager.getInstance(this) }

    /** Our signing key as lowercase hex, as group members are keyed. */
    val myPubkeyHexValue: String by lazy { KeyManager.getInstance(this).getSigningPublicKey().joinToString("") { "%02x".format(it) } }
}
