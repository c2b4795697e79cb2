/*
 * Connects a Room database to twenty DAO implementations and twenty tables. It gives Room the
 * invalidation tracker, the open delegate, the table-clearing routine and empty auto-migration and
 * type-converter requirements. It also hands out one cached DAO per type. Each DAO is built on
 * first request from a lazy field and receives this database instance. The table names appear
 * twice, in createInvalidationTracker and in clearAllTables, in the same order as the DAO fields
 * and the companion factories. Adding a table means extending both lists and the DAO members
 * together.
 */
package com.veldato.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration

import app.database.migrations.DatabaseSchemaCallback

import com.veldato.database.dao.CallHistoryDao
import com.veldato.database.dao.CallHistoryDao_Impl
import com.veldato.database.dao.CallQualityLogDao
import com.veldato.database.dao.CallQualityLogDao_Impl
import com.veldato.database.dao.ContactDao
import com.veldato.database.dao.ContactDao_Impl
import com.veldato.database.dao.ContactKeyChainDao
import com.veldato.database.dao.ContactKeyChainDao_Impl
import com.veldato.database.dao.CrdtOpLogDao
import com.veldato.database.dao.CrdtOpLogDao_Impl
import com.veldato.database.dao.GroupDao
import com.veldato.database.dao.GroupDao_Impl
import com.veldato.database.dao.GroupPeerDao
import com.veldato.database.dao.GroupPeerDao_Impl
import com.veldato.database.dao.MessageDao
import com.veldato.database.dao.MessageDao_Impl
import com.veldato.database.dao.MessageReactionDao
import com.veldato.database.dao.MessageReactionDao_Impl
import com.veldato.database.dao.PendingFriendRequestDao
import com.veldato.database.dao.PendingFriendRequestDao_Impl
import com.veldato.database.dao.PendingGroupApplyAckDao
import com.veldato.database.dao.PendingGroupApplyAckDao_Impl
import com.veldato.database.dao.PendingGroupDeliveryDao
import com.veldato.database.dao.PendingGroupDeliveryDao_Impl
import com.veldato.database.dao.PendingPingDao
import com.veldato.database.dao.PendingPingDao_Impl
import com.veldato.database.dao.PendingProfilePhotoDao
import com.veldato.database.dao.PendingProfilePhotoDao_Impl
import com.veldato.database.dao.PingInboxDao
import com.veldato.database.dao.PingInboxDao_Impl
import com.veldato.database.dao.ReceivedIdDao
import com.veldato.database.dao.ReceivedIdDao_Impl
import com.veldato.database.dao.SkippedMessageKeyDao
import com.veldato.database.dao.SkippedMessageKeyDao_Impl
import com.veldato.database.dao.UsedSignatureDao
import com.veldato.database.dao.UsedSignatureDao_Impl
import com.veldato.database.dao.VaultItemDao
import com.veldato.database.dao.VaultItemDao_Impl
import com.veldato.database.dao.WalletDao
import com.veldato.database.dao.WalletDao_Impl

import kotlin.reflect.KClass

/**
 * Concrete subclass of VeldaToDatabase that fills in its abstract DAO accessors and Room's setup
 * hooks; every DAO implementation is constructed with this instance as its database.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class VeldaToDatabase_Impl : VeldaToDatabase() {
  /**
   * Kotlin's lazy uses synchronized mode by default, so concurrent first calls to contactDao()
   * still create a single ContactDao_Impl. The same holds for every lazy DAO field below, and no
   * DAO is built until its accessor first runs.
   */
  private val _contactDao: Lazy<ContactDao> = lazy { ContactDao_Impl(this) }

  private val _messageDao: Lazy<MessageDao> = lazy { MessageDao_Impl(this) }

  private val _messageReactionDao: Lazy<MessageReactionDao> = lazy { MessageReactionDao_Impl(this) }

  private val _walletDao: Lazy<WalletDao> = lazy { WalletDao_Impl(this) }

  private val _receivedIdDao: Lazy<ReceivedIdDao> = lazy { ReceivedIdDao_Impl(this) }

  private val _usedSignatureDao: Lazy<UsedSignatureDao> = lazy { UsedSignatureDao_Impl(this) }

  private val _groupDao: Lazy<GroupDao> = lazy { GroupDao_Impl(this) }

  private val _crdtOpLogDao: Lazy<CrdtOpLogDao> = lazy { CrdtOpLogDao_Impl(this) }

  private val _callHistoryDao: Lazy<CallHistoryDao> = lazy { CallHistoryDao_Impl(this) }

  private val _callQualityLogDao: Lazy<CallQualityLogDao> = lazy { CallQualityLogDao_Impl(this) }

  private val _pingInboxDao: Lazy<PingInboxDao> = lazy { PingInboxDao_Impl(this) }

  private val _contactKeyChainDao: Lazy<ContactKeyChainDao> = lazy { ContactKeyChainDao_Impl(this) }

  private val _skippedMessageKeyDao: Lazy<SkippedMessageKeyDao> = lazy { SkippedMessageKeyDao_Impl(this) }

  private val _pendingFriendRequestDao: Lazy<PendingFriendRequestDao> = lazy {
      PendingFriendRequestDao_Impl(this) }

  private val _pendingPingDao: Lazy<PendingPingDao> = lazy { PendingPingDao_Impl(this) }

  private val _groupPeerDao: Lazy<GroupPeerDao> = lazy { GroupPeerDao_Impl(this) }

  private val _pendingGroupDeliveryDao: Lazy<PendingGroupDeliveryDao> = lazy {
      PendingGroupDeliveryDao_Impl(this) }

  private val _pendingGroupApplyAckDao: Lazy<PendingGroupApplyAckDao> = lazy {
      PendingGroupApplyAckDao_Impl(this) }

  private val _pendingProfilePhotoDao: Lazy<PendingProfilePhotoDao> = lazy {
      PendingProfilePhotoDao_Impl(this) }

  private val _vaultItemDao: Lazy<VaultItemDao> = lazy { VaultItemDao_Impl(this) }

  /**
   * An empty list means this database adds no automatic migrations between schema versions, and
   * the incoming spec map is never read.
   */
  override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
      ArrayList()

  /**
   * The empty shadow-table map means no listed table is backed by a full-text shadow table. The
   * empty view map means no view depends on these tables. So a write invalidates only the table
   * actually written, and a query can only be tracked if its table name appears in the list below.
   */
  override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: LinkedHashMap<String, String> = LinkedHashMap<String, String>()
    val _viewTables: LinkedHashMap<String, Set<String>> = LinkedHashMap<String, Set<String>>()
    // The names follow the DAO-field order. For example, "crdt_op_log" is eighth, matching
    // CrdtOpLogDao as the eighth field and createLazyValue7 in the companion.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "contacts", "messages",
        "message_reactions", "wallets", "received_ids", "used_signatures", "groups",
        "crdt_op_log", "call_history", "call_quality_logs", "ping_inbox",
        "contact_key_chains", "skipped_message_keys", "pending_friend_requests",
        "pending_pings", "group_peers", "pending_group_delivery", "pending_group_apply_ack",
        "pending_profile_photo", "vault_items")
  }

  /**
   * A new DatabaseSchemaCallback is built on each call and given this instance. The schema version
   * and table layout are not decided anywhere in this class.
   */
  override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = DatabaseSchemaCallback(this )
    return _openDelegate
  }

  override fun clearAllTables() {
    // The true argument tells performClear that the schema has foreign keys, so their checks are
    // deferred while the tables are emptied, and the listed order does not need to follow
    // parent-child links. This list must stay in step with the tracker's list. A table left out
    // here would keep its rows after clearAllTables.
    performClear(true, "contacts", "messages", "message_reactions", "wallets",
        "received_ids", "used_signatures", "groups", "crdt_op_log", "call_history",
        "call_quality_logs", "ping_inbox", "contact_key_chains", "skipped_message_keys",
        "pending_friend_requests", "pending_pings", "group_peers", "pending_group_delivery",
        "pending_group_apply_ack", "pending_profile_photo", "vault_items")
  }

  /**
   * Every DAO maps to an empty list, so no DAO asks for a type-converter instance supplied through
   * the builder. The LinkedHashMap keeps insertion order, which follows the DAO-field order. If a
   * DAO starts requiring a converter instance, its converter class goes in that DAO's list here.
   */
  override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: LinkedHashMap<KClass<*>, List<KClass<*>>> =
        LinkedHashMap<KClass<*>, List<KClass<*>>>()
    _typeConvertersMap[ContactDao::class] = emptyList()
    _typeConvertersMap[MessageDao::class] = emptyList()
    _typeConvertersMap[MessageReactionDao::class] = emptyList()
    _typeConvertersMap[WalletDao::class] = emptyList()
    _typeConvertersMap[ReceivedIdDao::class] = emptyList()
    _typeConvertersMap[UsedSignatureDao::class] = emptyList()
    _typeConvertersMap[GroupDao::class] = emptyList()
    _typeConvertersMap[CrdtOpLogDao::class] = emptyList()
    _typeConvertersMap[CallHistoryDao::class] = emptyList()
    _typeConvertersMap[CallQualityLogDao::class] = emptyList()
    _typeConvertersMap[PingInboxDao::class] = emptyList()
    _typeConvertersMap[ContactKeyChainDao::class] = emptyList()
    _typeConvertersMap[SkippedMessageKeyDao::class] = emptyList()
    _typeConvertersMap[PendingFriendRequestDao::class] = emptyList()
    _typeConvertersMap[PendingPingDao::class] = emptyList()
    _typeConvertersMap[GroupPeerDao::class] = emptyList()
    _typeConvertersMap[PendingGroupDeliveryDao::class] = emptyList()
    _typeConvertersMap[PendingGroupApplyAckDao::class] = emptyList()
    _typeConvertersMap[PendingProfilePhotoDao::class] = emptyList()
    _typeConvertersMap[VaultItemDao::class] = emptyList()
    return _typeConvertersMap
  }

  /**
   * Empty, consistent with createAutoMigrations: no AutoMigrationSpec class is required, so none
   * has to be passed in when the database is built.
   */
  override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: LinkedHashSet<KClass<out AutoMigrationSpec>> = LinkedHashSet<KClass<out
        AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  /**
   * Each accessor returns its lazy field's value, so repeated calls give the same DAO instance for
   * the life of this database object. vaultItemDao sits out of field order here, which has no
   * effect because each accessor reads its own field by name, not by position.
   */
  override fun contactDao(): ContactDao = _contactDao.value

  override fun vaultItemDao(): VaultItemDao = _vaultItemDao.value

  override fun messageDao(): MessageDao = _messageDao.value

  override fun messageReactionDao(): MessageReactionDao = _messageReactionDao.value

  override fun walletDao(): WalletDao = _walletDao.value

  override fun receivedIdDao(): ReceivedIdDao = _receivedIdDao.value

  override fun usedSignatureDao(): UsedSignatureDao = _usedSignatureDao.value

  override fun groupDao(): GroupDao = _groupDao.value

  override fun crdtOpLogDao(): CrdtOpLogDao = _crdtOpLogDao.value

  override fun callHistoryDao(): CallHistoryDao = _callHistoryDao.value

  override fun callQualityLogDao(): CallQualityLogDao = _callQualityLogDao.value

  override fun pingInboxDao(): PingInboxDao = _pingInboxDao.value

  override fun contactKeyChainDao(): ContactKeyChainDao = _contactKeyChainDao.value

  override fun skippedMessageKeyDao(): SkippedMessageKeyDao = _skippedMessageKeyDao.value

  /**
   * Same caching as the other accessors; the expression is only wrapped onto the next line for
   * length.
   */
  override fun pendingFriendRequestDao(): PendingFriendRequestDao =
      _pendingFriendRequestDao.value

  override fun pendingPingDao(): PendingPingDao = _pendingPingDao.value

  override fun groupPeerDao(): GroupPeerDao = _groupPeerDao.value

  override fun pendingGroupDeliveryDao(): PendingGroupDeliveryDao =
      _pendingGroupDeliveryDao.value

  override fun pendingGroupApplyAckDao(): PendingGroupApplyAckDao =
      _pendingGroupApplyAckDao.value

  override fun pendingProfilePhotoDao(): PendingProfilePhotoDao = _pendingProfilePhotoDao.value

  /**
   * Opens the delegate's connection for the invalidation tracker; the open delegate calls this
   * from its own package.
   */
  public fun internalInitInvalidationTracker(connection: sqlite.ByteResult) {
    // Unwraps the connection held inside the sqlite.ByteResult and passes it to the other overload
    // of this name, which takes that inner connection.
    internalInitInvalidationTracker(connection.connection)
  }

  /**
   * Each factory builds a new DAO on every call and never touches the lazy fields. An instance
   * from here is therefore separate from the one the accessors cache, and two calls give two DAOs.
   * Index N matches the N-th lazy field and the N-th table name. For example, createLazyValue7
   * yields the CrdtOpLogDao that works with "crdt_op_log", the eighth table in both lists.
   */
  public companion object {
    // The DAO initialisers by index, as app.database.migrations.DaoProvider picks them.
    @JvmStatic public fun createLazyValue0(database: VeldaToDatabase_Impl): ContactDao = ContactDao_Impl(database)
    @JvmStatic public fun createLazyValue1(database: VeldaToDatabase_Impl): MessageDao = MessageDao_Impl(database)
    @JvmStatic public fun createLazyValue2(database: VeldaToDatabase_Impl): MessageReactionDao = MessageReactionDao_Impl(database)
    @JvmStatic public fun createLazyValue3(database: VeldaToDatabase_Impl): WalletDao = WalletDao_Impl(database)
    @JvmStatic public fun createLazyValue4(database: VeldaToDatabase_Impl): ReceivedIdDao = ReceivedIdDao_Impl(database)
    @JvmStatic public fun createLazyValue5(database: VeldaToDatabase_Impl): UsedSignatureDao = UsedSignatureDao_Impl(database)
    @JvmStatic public fun createLazyValue6(database: VeldaToDatabase_Impl): GroupDao = GroupDao_Impl(database)
    @JvmStatic public fun createLazyValue7(database: VeldaToDatabase_Impl): CrdtOpLogDao = CrdtOpLogDao_Impl(database)
    @JvmStatic public fun createLazyValue8(database: VeldaToDatabase_Impl): CallHistoryDao = CallHistoryDao_Impl(database)
    @JvmStatic public fun createLazyValue9(database: VeldaToDatabase_Impl): CallQualityLogDao = CallQualityLogDao_Impl(database)
    @JvmStatic public fun createLazyValue10(database: VeldaToDatabase_Impl): PingInboxDao = PingInboxDao_Impl(database)
    @JvmStatic public fun createLazyValue11(database: VeldaToDatabase_Impl): ContactKeyChainDao = ContactKeyChainDao_Impl(database)
    @JvmStatic public fun createLazyValue12(database: VeldaToDatabase_Impl): SkippedMessageKeyDao = SkippedMessageKeyDao_Impl(database)
    @JvmStatic public fun createLazyValue13(database: VeldaToDatabase_Impl): PendingFriendRequestDao = PendingFriendRequestDao_Impl(database)
    @JvmStatic public fun createLazyValue14(database: VeldaToDatabase_Impl): PendingPingDao = PendingPingDao_Impl(database)
    @JvmStatic public fun createLazyValue15(database: VeldaToDatabase_Impl): GroupPeerDao = GroupPeerDao_Impl(database)
    @JvmStatic public fun createLazyValue16(database: VeldaToDatabase_Impl): PendingGroupDeliveryDao = PendingGroupDeliveryDao_Impl(database)
    @JvmStatic public fun createLazyValue17(database: VeldaToDatabase_Impl): PendingGroupApplyAckDao = PendingGroupApplyAckDao_Impl(database)
    @JvmStatic public fun createLazyValue18(database: VeldaToDatabase_Impl): PendingProfilePhotoDao = PendingProfilePhotoDao_Impl(database)
    /**
     * Index 19 is the last factory. A new DAO would take index 20 and should sit at the same
     * position after the lazy fields, the accessors and both table lists, so that index, field
     * order and table order keep matching.
     */
    @JvmStatic public fun createLazyValue19(database: VeldaToDatabase_Impl): VaultItemDao = VaultItemDao_Impl(database)
  }
}
