/*
 * Exercises the Room database through its DAOs: conversation summaries, cascade deletes, one-time
 * claims on ping records and received IDs, and a lease on pending friend requests. Two schema
 * upgrades are also tested. The upgrade tests write old table shapes and rows with raw SQL, set
 * the old version and reopen, so the migrations run on real data.
 */
package com.veldato.database

import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.database.migrations.ContactFriendshipMigration
import com.veldato.AppDriver
import com.veldato.database.entities.Contact
import com.veldato.database.entities.Message
import com.veldato.database.entities.PendingFriendRequest
import com.veldato.database.entities.PingInbox
import com.veldato.database.entities.ReceivedId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = AppDriver.reset()

    /**
     * Fills every field a contact insert needs from the name and address, always as a confirmed
     * friend.
     */
    private fun contact(name: String, address: String) = Contact(
        displayName = name, solanaAddress = address, publicKeyBase64 = "pk$name",
        x25519PublicKeyBase64 = "x$name", friendRequestOnion = "$name.onion", friendshipStatus = "CONFIRMED"
    )

    @Test
    fun conversationsKeepTheirLatestMessageUnreadCountAndDieWithTheirContact() = runBlocking {
        val db = VeldaToDatabase.getInstance(context, ByteArray(32))
        // Both entry points must hand back the same instance.
        assertSame(db, VeldaToDatabase.getDatabase(context, ByteArray(32)))
        val alice = db.contactDao().insertContact(contact("alice", "A1"))
        val bob = db.contactDao().insertContact(contact("bob", "B1"))
        val messages = db.messageDao()
        messages.insertMessage(Message(contactId = alice, messageId = "a1", timestamp = 10, encryptedContent = "hi"))
        messages.insertMessage(Message(contactId = alice, messageId = "a2", timestamp = 30, encryptedContent = "latest"))
        // Alice's newest row is a reaction, so a2 at timestamp 30 must win over a3 at 40 as her
        // last message.
        messages.insertMessage(Message(contactId = alice, messageId = "a3", timestamp = 40, messageType = "REACTION"))
        messages.insertMessage(Message(contactId = bob, messageId = "b1", timestamp = 20, isSentByMe = true))

        val last = messages.getLastMessagePerContact().associateBy { it.contactId }
        assertEquals("a2", last[alice]!!.messageId)
        assertEquals("b1", last[bob]!!.messageId)
        val unread = messages.getUnreadCountsGrouped().associate { it.contactId to it.count }
        // Bob's only message was sent by this device and Alice's reaction doesn't count, so only
        // Alice appears, with a1 and a2.
        assertEquals(mapOf(alice to 2), unread)

        // Deleting Alice must remove her messages too, leaving only Bob's b1 in the summary.
        db.contactDao().deleteContact(db.contactDao().getContactById(alice)!!)
        assertEquals(listOf("b1"), messages.getLastMessagePerContact().map { it.messageId })
    }

    @Test
    fun pingIsClaimedOnceStoredAndDuplicatesAreRefused() = runBlocking {
        val db = VeldaToDatabase.getInstance(context)
        val contactId = db.contactDao().insertContact(contact("carol", "C1"))
        val inbox = db.pingInboxDao()
        inbox.insert(PingInbox("p1", contactId, 0, 1, 1, 1))
        // The second claim changes 0 rows, so only one caller can start the download.
        assertEquals(1, inbox.claimForAutoDownload("p1", 5))
        assertEquals(0, inbox.claimForAutoDownload("p1", 6))
        // Moving to the stored step changes one row, and the state then reads back as 2.
        assertEquals(1, inbox.transitionToMsgStored("p1", 7))
        assertEquals(2, inbox.getState("p1"))

        val ids = db.receivedIdDao()
        assertTrue(ids.insertReceivedId(ReceivedId(receivedId = "m1", idType = "MESSAGE")) > 0)
        // The same ID and type a second time is not inserted, and the insert gives -1 instead of a
        // row ID.
        assertEquals(-1L, ids.insertReceivedId(ReceivedId(receivedId = "m1", idType = "MESSAGE")))
        assertTrue(ids.exists("m1", "MESSAGE"))
    }

    @Test
    fun friendRequestLeaseIsHeldByOneTokenAtATime() = runBlocking {
        val dao = VeldaToDatabase.getInstance(context).pendingFriendRequestDao()
        val id = dao.insertRequest(PendingFriendRequest(recipientOnion = "dave.onion", phase = 1, direction = "OUTGOING"))
        // t1 claims at 100 with 200 as its later time. t2 asking at 150 is refused and can't mark
        // the request completed, because t1 still holds the lease.
        assertEquals("dave.onion", dao.claimById(id, 100, "t1", 200)!!.recipientOnion)
        assertNull(dao.claimById(id, 150, "t2", 250))
        assertEquals(0, dao.markCompletedIfLeased(id, "t2", 160))
        // After t1 records one retry, t2 can claim at 170, which is before t1's 200, and it sees
        // retryCount 1. So recording the retry ends t1's hold.
        assertEquals(1, dao.updateRetryTrackingIfLeased(id, "t1", 160, 1, 500))
        assertEquals(1, dao.claimById(id, 170, "t2", 270)!!.retryCount)
        assertEquals(1, dao.markCompletedIfLeased(id, "t2", 180))
        // Once the request is completed, it can't be claimed again, even at 999.
        assertNull(dao.claimById(id, 999, "t3", 1999))
    }

    @Test
    fun version56DatabaseIsUpgradedAndValidated() = runBlocking {
        val db = VeldaToDatabase.buildDatabase(context)
        // Room creates the database file only on first use, so a query runs before the file path
        // is read and the file is reopened raw.
        db.walletDao().getAllWallets()
        val path = context.getDatabasePath("secure_legion.db").path
        db.close()
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use { raw ->
            raw.execSQL("DROP TABLE wallets")
            raw.execSQL("CREATE TABLE wallets (walletId TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL, solanaAddress TEXT NOT NULL, isMainWallet INTEGER NOT NULL, createdAt INTEGER NOT NULL, lastUsedAt INTEGER NOT NULL, zcashAddress TEXT, zcashUnifiedAddress TEXT, zcashAccountIndex INTEGER, zcashBirthdayHeight INTEGER, isActiveZcash INTEGER NOT NULL DEFAULT 0)")
            raw.execSQL("INSERT INTO wallets (walletId, name, solanaAddress, isMainWallet, createdAt, lastUsedAt, zcashAddress) VALUES ('w1', 'Main', 'So1', 1, 1, 2, 'zs1')")
            raw.execSQL("INSERT INTO contacts (displayName, solanaAddress, publicKeyBase64, x25519PublicKeyBase64, friendRequestOnion, addedTimestamp, lastContactTimestamp, trustLevel, isDistressContact, isBlocked, friendshipStatus, needsTapSync, isPinned) VALUES ('e', 'E1', 'p', 'x', 'e.onion', 0, 0, 0, 0, 0, 'CONFIRMED', 0, 0)")
            raw.execSQL("INSERT INTO messages (contactId, messageId, encryptedContent, isSentByMe, timestamp, status, signatureBase64, nonceBase64, messageNonce, messageType, isRead, requiresReadReceipt, retryCount, pingDelivered, messageDelivered, tapDelivered, isEdited, isPinned, paymentToken) VALUES (1, 'pay', '', 1, 1, 0, '', '', 0, 'PAYMENT', 1, 0, 0, 0, 0, 0, 0, 0, 'zec')")
            // Indices that the call history, call quality and skipped key steps made (v22, v24, v30).
            raw.execSQL("CREATE INDEX index_call_history_timestamp ON call_history(timestamp)")
            raw.execSQL("CREATE INDEX index_call_quality_logs_timestamp ON call_quality_logs(timestamp)")
            raw.execSQL("CREATE INDEX index_skipped_message_keys_timestamp ON skipped_message_keys(timestamp)")
            // The next build sees the file as version 56 and migrates it from there.
            raw.version = 56
        }
        val reopened = VeldaToDatabase.buildDatabase(context)
        assertEquals(listOf("So1"), reopened.walletDao().getAllWallets().map { it.solanaAddress })
        // The wallet keeps its Solana address, and the payment message's 'zec' token comes back as
        // UNSUPPORTED.
        assertEquals("UNSUPPORTED", reopened.messageDao().getMessageByMessageId("pay")!!.paymentToken)
        reopened.close()
    }

    @Test
    fun contactsFromBeforeFriendRequestsStayFriendsOnUpgrade() {
        // A null name gives an in-memory database. At version 11 its contacts table holds only an
        // ID and a display name.
        val config = SupportSQLiteOpenHelper.Configuration.builder(context).name(null)
            .callback(object : SupportSQLiteOpenHelper.Callback(11) {
                override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL("CREATE TABLE contacts (id INTEGER PRIMARY KEY, displayName TEXT NOT NULL)")
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build()
        val db = FrameworkSQLiteOpenHelperFactory().create(config).writableDatabase
        db.execSQL("INSERT INTO contacts (displayName) VALUES ('erin')")
        // Running the 11 to 12 step by itself must give the existing contact the CONFIRMED status.
        ContactFriendshipMigration(11, 12).migrate(db)
        db.query("SELECT friendshipStatus FROM contacts").use { assertTrue(it.moveToFirst()); assertEquals("CONFIRMED", it.getString(0)) }
    }
}
