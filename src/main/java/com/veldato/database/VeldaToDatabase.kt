/*
 * Defines the app's single Room database: twenty entity tables, twenty abstract DAO accessors, and
 * a companion object that hands out one process-wide instance. getInstance builds the database
 * lazily under a lock through buildDatabase, and the passphrase-taking overloads all go through
 * that same path. Release builds register fifty-six explicit migrations that step the schema one
 * version at a time from 1 to 57. Debug builds instead let Room drop and recreate the tables on
 * any schema change, then run assertMigrationsContiguous over ALL_MIGRATIONS so a missing step
 * shows up on a developer device. forget clears the cached instance so that the next getInstance
 * call builds a fresh one.
 */
package com.veldato.database

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration

import app.database.migrations.AddContactKyberPublicKey
import app.database.migrations.AddContactProfilePicture
import app.database.migrations.AddGroupPeerProfilePicture
import app.database.migrations.AddGroupUnreadCount
import app.database.migrations.AddMessageCorrelationId
import app.database.migrations.AddMessageDeliveryFields
import app.database.migrations.AddMessageNonce
import app.database.migrations.AddMessageReplyAndEdit
import app.database.migrations.AddMessageRetryFields
import app.database.migrations.AddMessageSelfDestructAt
import app.database.migrations.AddMessageSelfDestructTtl
import app.database.migrations.AddPendingFriendRequestLease
import app.database.migrations.AddPingInboxLastPongSentAt
import app.database.migrations.AddWalletZcashFields
import app.database.migrations.CallHistoryMigration
import app.database.migrations.ContactBlockedMigration
import app.database.migrations.ContactFriendshipMigration
import app.database.migrations.ContactNicknameMigration
import app.database.migrations.ContactOnionMigration
import app.database.migrations.ContactPinnedMigration
import app.database.migrations.ContactPublicKeyIndexMigration
import app.database.migrations.ContactX25519KeyMigration
import app.database.migrations.CreateCallQualityLogs
import app.database.migrations.CreateContactKeyChains
import app.database.migrations.CreateMessageReactions
import app.database.migrations.CreateMessagesPingIdIndex
import app.database.migrations.CreatePendingFriendRequests
import app.database.migrations.CreatePendingGroupApplyAck
import app.database.migrations.CreatePendingProfilePhoto
import app.database.migrations.CreatePingInbox
import app.database.migrations.CreateSkippedMessageKeys
import app.database.migrations.CreateVaultItems
import app.database.migrations.CreateWallets
import app.database.migrations.DistressContactMigration
import app.database.migrations.EmptyMigration
import app.database.migrations.GroupColumnsMigration
import app.database.migrations.GroupPeersMigration
import app.database.migrations.GroupPinnedMigration
import app.database.migrations.GroupsCrdtMigration
import app.database.migrations.GroupsMigration
import app.database.migrations.MessageDeliveredMigration
import app.database.migrations.MessagePinMigration
import app.database.migrations.MessagePingDeliveredMigration
import app.database.migrations.MessagePingWireBytesMigration
import app.database.migrations.MessageTapPongMigration
import app.database.migrations.MessageVoiceMigration
import app.database.migrations.MessagesRebuildMigration
import app.database.migrations.PaymentColumnsMigration
import app.database.migrations.PendingPingsMigration
import app.database.migrations.PingInboxBase64Migration
import app.database.migrations.PingInboxDownloadQueueMigration
import app.database.migrations.ReceivedIdsMigration
import app.database.migrations.RebuildWalletsTable
import app.database.migrations.UsedSignaturesMigration
import app.database.migrations.VoiceOnionMigration
import app.database.migrations.WalletZcashMigration

import com.veldato.BuildConfig
import com.veldato.database.dao.CallHistoryDao
import com.veldato.database.dao.CallQualityLogDao
import com.veldato.database.dao.ContactDao
import com.veldato.database.dao.ContactKeyChainDao
import com.veldato.database.dao.MessageDao
import com.veldato.database.dao.PingInboxDao
import com.veldato.database.dao.ReceivedIdDao
import com.veldato.database.dao.SkippedMessageKeyDao
import com.veldato.database.dao.UsedSignatureDao
import com.veldato.database.dao.WalletDao
import com.veldato.database.entities.CallHistoryEntity
import com.veldato.database.entities.CallQualityLogEntity
import com.veldato.database.entities.ContactEntity
import com.veldato.database.entities.ContactKeyChainEntity
import com.veldato.database.entities.MessageEntity
import com.veldato.database.entities.PingInboxEntity
import com.veldato.database.entities.ReceivedIdEntity
import com.veldato.database.entities.SkippedMessageKeyEntity
import com.veldato.database.entities.UsedSignatureEntity
import com.veldato.database.entities.WalletEntity

/**
 * Every class in entities becomes a table that Room creates on a fresh install. version must equal
 * the endVersion of the last registered migration (57 here). If it is higher, Room finds no
 * upgrade path for an existing release install. exportSchema = false means Room writes no schema
 * JSON at compile time.
 */
@Database(
    entities = [ContactEntity::class, MessageEntity::class, WalletEntity::class, ReceivedIdEntity::class, UsedSignatureEntity::class, CallHistoryEntity::class, CallQualityLogEntity::class, PingInboxEntity::class, ContactKeyChainEntity::class, SkippedMessageKeyEntity::class, com.veldato.database.entities.PendingFriendRequestEntity::class, com.veldato.database.entities.MessageReactionEntity::class, com.veldato.database.entities.GroupEntity::class, com.veldato.database.entities.GroupPeerEntity::class, com.veldato.database.entities.PendingGroupDeliveryEntity::class, com.veldato.database.entities.PendingGroupApplyAckEntity::class, com.veldato.database.entities.PendingPingEntity::class,
        com.veldato.database.entities.PendingProfilePhotoEntity::class,
        com.veldato.database.entities.VaultItemEntity::class,
        com.veldato.database.entities.CrdtOpEntity::class],
    version = 57,
    exportSchema = false
)
/**
 * Room generates the concrete subclass at compile time. Callers never construct it themselves;
 * they obtain the shared instance through the companion object.
 */
abstract class VeldaToDatabase : RoomDatabase() {
    /**
     * Room implements each abstract accessor below. Each one returns a DAO bound to this
     * particular database instance.
     */
    abstract fun contactDao(): ContactDao
    abstract fun messageDao(): MessageDao
    abstract fun walletDao(): WalletDao
    abstract fun receivedIdDao(): ReceivedIdDao
    abstract fun usedSignatureDao(): UsedSignatureDao
    abstract fun callHistoryDao(): CallHistoryDao
    abstract fun callQualityLogDao(): CallQualityLogDao
    abstract fun pingInboxDao(): PingInboxDao
    abstract fun contactKeyChainDao(): ContactKeyChainDao
    abstract fun skippedMessageKeyDao(): SkippedMessageKeyDao
    abstract fun pendingFriendRequestDao(): com.veldato.database.dao.PendingFriendRequestDao
    abstract fun messageReactionDao(): com.veldato.database.dao.MessageReactionDao
    abstract fun groupDao(): com.veldato.database.dao.GroupDao
    abstract fun groupPeerDao(): com.veldato.database.dao.GroupPeerDao
    abstract fun pendingGroupDeliveryDao(): com.veldato.database.dao.PendingGroupDeliveryDao
    abstract fun pendingGroupApplyAckDao(): com.veldato.database.dao.PendingGroupApplyAckDao
    abstract fun pendingPingDao(): com.veldato.database.dao.PendingPingDao
    abstract fun pendingProfilePhotoDao(): com.veldato.database.dao.PendingProfilePhotoDao
    abstract fun vaultItemDao(): com.veldato.database.dao.VaultItemDao
    abstract fun crdtOpLogDao(): com.veldato.database.dao.CrdtOpLogDao

    companion object {
        private const val TAG = "VeldaToDatabase"
        /**
         * The file name Room opens in the app's database directory. Changing it makes Room create
         * a new, empty file and leaves the old data in the old one.
         */
        private const val DATABASE_NAME = "secure_legion.db"

        @Volatile
        private var INSTANCE: VeldaToDatabase? = null

        /**
         * Each migration is constructed with the version it starts from and the version it ends
         * at. Room chains steps by those two numbers, so a wrong pair breaks the chain even if the
         * migration body is correct.
         */
        private val MIGRATION_1_2 = DistressContactMigration(1, 2)

        private val MIGRATION_2_3 = AddMessageSelfDestructAt(2, 3)

        private val MIGRATION_3_4 = ContactX25519KeyMigration(3, 4)

        private val MIGRATION_4_5 = CreateWallets(4, 5)

        private val MIGRATION_5_6 = AddMessageDeliveryFields(5, 6)

        private val MIGRATION_6_7 = MessageVoiceMigration(6, 7)

        private val MIGRATION_7_8 = ContactBlockedMigration(7, 8)

        private val MIGRATION_8_9 = MessagePingDeliveredMigration(8, 9)

        private val MIGRATION_9_10 = MessageDeliveredMigration(9, 10)

        private val MIGRATION_10_11 = ReceivedIdsMigration(10, 11)

        private val MIGRATION_11_12 = ContactFriendshipMigration(11, 12)

        private val MIGRATION_12_13 = MessagePingWireBytesMigration(12, 13)

        private val MIGRATION_13_14 = MessageTapPongMigration(13, 14)

        private val MIGRATION_14_15 = WalletZcashMigration(14, 15)

        private val MIGRATION_15_16 = PaymentColumnsMigration(15, 16)

        private val MIGRATION_16_17 = UsedSignaturesMigration(16, 17)

        private val MIGRATION_17_18 = ContactOnionMigration(17, 18)

        /**
         * This step still has to be registered. Without an 18 to 19 link, Room finds no path for a
         * file at version 18, and assertMigrationsContiguous reports a gap at 18.
         */
        private val MIGRATION_18_19 = EmptyMigration(18, 19)

        private val MIGRATION_19_20 = VoiceOnionMigration(19, 20)

        private val MIGRATION_20_21 = GroupsMigration(20, 21)

        private val MIGRATION_21_22 = CallHistoryMigration(21, 22)

        private val MIGRATION_22_23 = AddContactProfilePicture(22, 23)

        private val MIGRATION_23_24 = CreateCallQualityLogs(23, 24)

        private val MIGRATION_24_25 = CreatePingInbox(24, 25)

        private val MIGRATION_25_26 = CreateMessagesPingIdIndex(25, 26)

        private val MIGRATION_26_27 = CreateContactKeyChains(26, 27)

        private val MIGRATION_27_28 = AddContactKyberPublicKey(27, 28)

        private val MIGRATION_28_29 = AddWalletZcashFields(28, 29)

        private val MIGRATION_29_30 = CreateSkippedMessageKeys(29, 30)

        private val MIGRATION_30_31 = AddMessageNonce(30, 31)

        private val MIGRATION_31_32 = CreatePendingFriendRequests(31, 32)

        private val MIGRATION_32_33 = AddMessageRetryFields(32, 33)

        private val MIGRATION_33_34 = AddMessageCorrelationId(33, 34)

        private val MIGRATION_34_35 = PingInboxBase64Migration(34, 35)

        private val MIGRATION_35_36 = PingInboxDownloadQueueMigration(35, 36)

        private val MIGRATION_36_37 = ContactPinnedMigration(36, 37)

        private val MIGRATION_37_38 = GroupsCrdtMigration(37, 38)

        private val MIGRATION_38_39 = GroupColumnsMigration(38, 39)

        private val MIGRATION_39_40 = GroupPinnedMigration(39, 40)

        private val MIGRATION_40_41 = PendingPingsMigration(40, 41)

        private val MIGRATION_41_42 = ContactPublicKeyIndexMigration(41, 42)

        private val MIGRATION_42_43 = GroupPeersMigration(42, 43)

        private val MIGRATION_43_44 = ContactNicknameMigration(43, 44)

        private val MIGRATION_44_45 = MessagePinMigration(44, 45)

        private val MIGRATION_45_46 = MessagesRebuildMigration(45, 46)

        private val MIGRATION_46_47 = AddPingInboxLastPongSentAt(46, 47)

        private val MIGRATION_47_48 = CreateMessageReactions(47, 48)

        private val MIGRATION_48_49 = AddGroupUnreadCount(48, 49)

        private val MIGRATION_49_50 = AddGroupPeerProfilePicture(49, 50)

        private val MIGRATION_50_51 = AddMessageReplyAndEdit(50, 51)

        private val MIGRATION_51_52 = AddMessageSelfDestructTtl(51, 52)

        private val MIGRATION_52_53 = CreatePendingProfilePhoto(52, 53)

        private val MIGRATION_53_54 = CreateVaultItems(53, 54)

        private val MIGRATION_54_55 = CreatePendingGroupApplyAck(54, 55)

        private val MIGRATION_55_56 = AddPendingFriendRequestLease(55, 56)

        private val MIGRATION_56_57 = RebuildWalletsTable(56, 57)

        // Ordered list of explicit migrations, one per schema version step.
        private val ALL_MIGRATIONS: Array<Migration> = arrayOf(
            MIGRATION_1_2,
            MIGRATION_2_3,
            MIGRATION_3_4,
            MIGRATION_4_5,
            MIGRATION_5_6,
            MIGRATION_6_7,
            MIGRATION_7_8,
            MIGRATION_8_9,
            MIGRATION_9_10,
            MIGRATION_10_11,
            MIGRATION_11_12,
            MIGRATION_12_13,
            MIGRATION_13_14,
            MIGRATION_14_15,
            MIGRATION_15_16,
            MIGRATION_16_17,
            MIGRATION_17_18,
            MIGRATION_18_19,
            MIGRATION_19_20,
            MIGRATION_20_21,
            MIGRATION_21_22,
            MIGRATION_22_23,
            MIGRATION_23_24,
            MIGRATION_24_25,
            MIGRATION_25_26,
            MIGRATION_26_27,
            MIGRATION_27_28,
            MIGRATION_28_29,
            MIGRATION_29_30,
            MIGRATION_30_31,
            MIGRATION_31_32,
            MIGRATION_32_33,
            MIGRATION_33_34,
            MIGRATION_34_35,
            MIGRATION_35_36,
            MIGRATION_36_37,
            MIGRATION_37_38,
            MIGRATION_38_39,
            MIGRATION_39_40,
            MIGRATION_40_41,
            MIGRATION_41_42,
            MIGRATION_42_43,
            MIGRATION_43_44,
            MIGRATION_44_45,
            MIGRATION_45_46,
            MIGRATION_46_47,
            MIGRATION_47_48,
            MIGRATION_48_49,
            MIGRATION_49_50,
            MIGRATION_50_51,
            MIGRATION_51_52,
            MIGRATION_52_53,
            MIGRATION_53_54,
            MIGRATION_54_55,
            MIGRATION_55_56,
            MIGRATION_56_57,
        )

        /**
         * Double-checked locking. Once a database exists, the first read of INSTANCE returns it
         * without taking the lock; only callers that find null enter the synchronized block.
         */
        fun getInstance(context: Context): VeldaToDatabase {
            return INSTANCE ?: synchronized(this) {
                // INSTANCE is read again inside the lock. If two threads both saw null, the second
                // to enter finds the first one's instance here and does not build a second
                // database on the same file.
                val instance = INSTANCE ?: buildDatabase(context)
                // The cache is written only after buildDatabase returns. If the build or the debug
                // check throws, nothing is cached and the next call tries again.
                INSTANCE = instance
                instance
            }
        }

        /** Drops the shared instance (after the account is wiped), so the next use opens a new file. */
        fun forget() {
            // This takes the same lock as getInstance. A concurrent getInstance therefore either
            // returns the old instance before this runs or builds a new one after it. Here the old
            // instance is only dropped from the cache.
            synchronized(this) { INSTANCE = null }
        }

        /**
         * The forms most callers use. The passphrase is not applied: the file is not encrypted
         * (no SQLCipher open helper is installed), so all of them return the one shared instance.
         */
        fun getInstance(context: Context, passphrase: ByteArray): VeldaToDatabase = getInstance(context)

        /**
         * getDatabase and create behave like the passphrase overload above: they ignore the
         * passphrase and return the shared instance.
         */
        fun getDatabase(context: Context, passphrase: ByteArray): VeldaToDatabase = getInstance(context)

        fun create(context: Context, passphrase: ByteArray): VeldaToDatabase = getInstance(context)

        /**
         * Build the production database configuration.
         */
        fun buildDatabase(context: Context): VeldaToDatabase {
            // applicationContext keeps the long-lived singleton from holding on to an Activity or
            // Service passed in by the caller.
            val builder = Room.databaseBuilder(
                context.applicationContext,
                VeldaToDatabase::class.java,
                DATABASE_NAME
            )

            // For development: use fallback destructive migration (wipes DB on schema change)
            if (BuildConfig.DEBUG) {
                // No migrations are added in this branch. Any version change on a debug device
                // therefore drops every table and recreates it, losing all local data.
                builder.fallbackToDestructiveMigration()
                Log.d(TAG, "Development mode: using fallbackToDestructiveMigration")
            } else {
                // Production: use explicit migrations
                builder.addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13, MIGRATION_13_14, MIGRATION_14_15, MIGRATION_15_16, MIGRATION_16_17, MIGRATION_17_18, MIGRATION_18_19, MIGRATION_19_20, MIGRATION_20_21, MIGRATION_21_22, MIGRATION_22_23, MIGRATION_23_24, MIGRATION_24_25, MIGRATION_25_26, MIGRATION_26_27, MIGRATION_27_28, MIGRATION_28_29, MIGRATION_29_30, MIGRATION_30_31, MIGRATION_31_32, MIGRATION_32_33, MIGRATION_33_34, MIGRATION_34_35, MIGRATION_35_36, MIGRATION_36_37, MIGRATION_37_38, MIGRATION_38_39, MIGRATION_39_40, MIGRATION_40_41, MIGRATION_41_42, MIGRATION_42_43, MIGRATION_43_44, MIGRATION_44_45, MIGRATION_45_46, MIGRATION_46_47, MIGRATION_47_48, MIGRATION_48_49, MIGRATION_49_50, MIGRATION_50_51, MIGRATION_51_52, MIGRATION_52_53, MIGRATION_53_54, MIGRATION_54_55, MIGRATION_55_56, MIGRATION_56_57)
            }

            // build() only creates the object. Room opens the file and runs migrations on first
            // use, so a failing or missing migration surfaces at the first DAO call rather than
            // here.
            val db = builder.build()

            // Debug-only: surface any forward-migration hole before any
            // DAO / query touches the database.
            if (BuildConfig.DEBUG) {
                // Because build() opens nothing, this still runs before any query. The check reads
                // only ALL_MIGRATIONS, not the builder, so the addMigrations list in the release
                // branch has to be kept in step with that array by hand.
                assertMigrationsContiguous(context)
            }

            // In debug builds a failed check has already thrown by this point, so a database whose
            // migration chain has a gap never reaches the cache.
            return db
        }

        /**
         * Migration-contiguity assertion.
         *
         * Walks the registered migration list in [ALL_MIGRATIONS] and throws
         * [IllegalStateException] if any single forward link `vN → v(N+1)`
         * is missing. The first missing link is reported.
         *
         * Called from the debug branch of [buildDatabase].
         */
        fun assertMigrationsContiguous(context: Context) {
            try {
                // The pairs go into a set, so the array's order does not matter to this check, and
                // a pair listed twice counts once. Only a missing link makes it fail.
                val registeredPairs = ALL_MIGRATIONS
                    .map { it.startVersion to it.endVersion }
                    .toSet()

                // The chain runs from the first migration's startVersion to
                // the last migration's endVersion.
                val firstStart = ALL_MIGRATIONS.first().startVersion
                // With the current array, firstStart is 1 and finalEnd is 57. first() and last()
                // throw NoSuchElementException if the array is empty. That exception is not caught
                // below.
                val finalEnd = ALL_MIGRATIONS.last().endVersion

                // until excludes finalEnd. With 1 and 57, the loop checks v = 1 through 56, which
                // is 56 links, each the pair (v, v + 1). For example, removing MIGRATION_18_19
                // from the array makes the loop stop at v = 18.
                for (v in firstStart until finalEnd) {
                    // Only single steps count. A migration spanning several versions, such as an
                    // (18, 20) pair, does not satisfy this test for either 18 to 19 or 19 to 20.
                    if ((v to v + 1) !in registeredPairs) {
                        // The message lists every registered pair sorted by start version, so the
                        // missing step stands out between its neighbours.
                        throw IllegalStateException(
                            "Migration gap at version ${v} → ${v + 1}. " +
                            "Registered pairs: ${registeredPairs.sortedBy { it.first }}. " +
                            "User on v${v} would brick. See " +
                            "VeldaToDatabaseMigrationContiguityTest for details."
                        )
                    }
                }

                // Reached only when all links from firstStart to finalEnd are present. The log
                // line records the range that was covered.
                Log.d(
                    TAG,
                    "Migration contiguity check passed: chain covers " +
                    "v${firstStart} → v${finalEnd}"
                )
            } catch (e: IllegalStateException) {
                // Only IllegalStateException is caught, so that the failing pair appears in logcat
                // even if a caller higher up swallows the exception. Rethrowing keeps
                // buildDatabase from returning a database.
                Log.e(TAG, "Migration contiguity assertion failed: ${e.message}", e)
                throw e
            }
        }
    }
}
