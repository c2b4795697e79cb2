package com.veldato.database.dao

import a.a_2
import androidx.room.d_2
import androidx.room.e_2
import androidx.room.j0_2
import com.veldato.database.entities.Contact
import h4.c_2
import javax.annotation.processing.Generated
import kotlin.reflect.KClass
import ta.g_2
import w5.d1_2

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ContactDao_Impl(
  __db: j0_2,
) : ContactDao {
  private val __db: j0_2

  private val __insertAdapterOfContact: e_2<Contact>

  private val __insertAdapterOfContact_1: e_2<Contact>

  private val __deleteAdapterOfContact: d_2<Contact>

  private val __updateAdapterOfContact: d_2<Contact>
  init {
    this.__db = __db
    this.__insertAdapterOfContact = object : e_2<Contact>() {
      override fun createQuery(): String = "INSERT OR ABORT INTO `contacts` (`id`,`displayName`,`solanaAddress`,`publicKeyBase64`,`x25519PublicKeyBase64`,`kyberPublicKeyBase64`,`torOnionAddress`,`friendRequestOnion`,`messagingOnion`,`voiceOnion`,`ipfsCid`,`contactPin`,`profilePictureBase64`,`addedTimestamp`,`lastContactTimestamp`,`trustLevel`,`isDistressContact`,`notes`,`isBlocked`,`friendshipStatus`,`needsTapSync`,`isPinned`,`nickname`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      override fun bind(statement: c_2, entity: Contact) {
        statement.d(1, entity.id)
        statement.g(2, entity.displayName)
        statement.g(3, entity.solanaAddress)
        statement.g(4, entity.publicKeyBase64)
        statement.g(5, entity.x25519PublicKeyBase64)
        val _tmpKyberPublicKeyBase64: String? = entity.kyberPublicKeyBase64
        if (_tmpKyberPublicKeyBase64 == null) {
          statement.f(6)
        } else {
          statement.g(6, _tmpKyberPublicKeyBase64)
        }
        val _tmpTorOnionAddress: String? = entity.torOnionAddress
        if (_tmpTorOnionAddress == null) {
          statement.f(7)
        } else {
          statement.g(7, _tmpTorOnionAddress)
        }
        statement.g(8, entity.friendRequestOnion)
        val _tmpMessagingOnion: String? = entity.messagingOnion
        if (_tmpMessagingOnion == null) {
          statement.f(9)
        } else {
          statement.g(9, _tmpMessagingOnion)
        }
        val _tmpVoiceOnion: String? = entity.voiceOnion
        if (_tmpVoiceOnion == null) {
          statement.f(10)
        } else {
          statement.g(10, _tmpVoiceOnion)
        }
        val _tmpIpfsCid: String? = entity.ipfsCid
        if (_tmpIpfsCid == null) {
          statement.f(11)
        } else {
          statement.g(11, _tmpIpfsCid)
        }
        val _tmpContactPin: String? = entity.contactPin
        if (_tmpContactPin == null) {
          statement.f(12)
        } else {
          statement.g(12, _tmpContactPin)
        }
        val _tmpProfilePictureBase64: String? = entity.profilePictureBase64
        if (_tmpProfilePictureBase64 == null) {
          statement.f(13)
        } else {
          statement.g(13, _tmpProfilePictureBase64)
        }
        statement.d(14, entity.addedTimestamp)
        statement.d(15, entity.lastContactTimestamp)
        statement.d(16, entity.trustLevel.toLong())
        val _tmp: Int = if (entity.isDistressContact) 1 else 0
        statement.d(17, _tmp.toLong())
        val _tmpNotes: String? = entity.notes
        if (_tmpNotes == null) {
          statement.f(18)
        } else {
          statement.g(18, _tmpNotes)
        }
        val _tmp_1: Int = if (entity.isBlocked) 1 else 0
        statement.d(19, _tmp_1.toLong())
        statement.g(20, entity.friendshipStatus)
        val _tmp_2: Int = if (entity.needsTapSync) 1 else 0
        statement.d(21, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isPinned) 1 else 0
        statement.d(22, _tmp_3.toLong())
        val _tmpNickname: String? = entity.nickname
        if (_tmpNickname == null) {
          statement.f(23)
        } else {
          statement.g(23, _tmpNickname)
        }
      }
    }
    this.__insertAdapterOfContact_1 = object : e_2<Contact>() {
      override fun createQuery(): String = "INSERT OR IGNORE INTO `contacts` (`id`,`displayName`,`solanaAddress`,`publicKeyBase64`,`x25519PublicKeyBase64`,`kyberPublicKeyBase64`,`torOnionAddress`,`friendRequestOnion`,`messagingOnion`,`voiceOnion`,`ipfsCid`,`contactPin`,`profilePictureBase64`,`addedTimestamp`,`lastContactTimestamp`,`trustLevel`,`isDistressContact`,`notes`,`isBlocked`,`friendshipStatus`,`needsTapSync`,`isPinned`,`nickname`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      override fun bind(statement: c_2, entity: Contact) {
        statement.d(1, entity.id)
        statement.g(2, entity.displayName)
        statement.g(3, entity.solanaAddress)
        statement.g(4, entity.publicKeyBase64)
        statement.g(5, entity.x25519PublicKeyBase64)
        val _tmpKyberPublicKeyBase64: String? = entity.kyberPublicKeyBase64
        if (_tmpKyberPublicKeyBase64 == null) {
          statement.f(6)
        } else {
          statement.g(6, _tmpKyberPublicKeyBase64)
        }
        val _tmpTorOnionAddress: String? = entity.torOnionAddress
        if (_tmpTorOnionAddress == null) {
          statement.f(7)
        } else {
          statement.g(7, _tmpTorOnionAddress)
        }
        statement.g(8, entity.friendRequestOnion)
        val _tmpMessagingOnion: String? = entity.messagingOnion
        if (_tmpMessagingOnion == null) {
          statement.f(9)
        } else {
          statement.g(9, _tmpMessagingOnion)
        }
        val _tmpVoiceOnion: String? = entity.voiceOnion
        if (_tmpVoiceOnion == null) {
          statement.f(10)
        } else {
          statement.g(10, _tmpVoiceOnion)
        }
        val _tmpIpfsCid: String? = entity.ipfsCid
        if (_tmpIpfsCid == null) {
          statement.f(11)
        } else {
          statement.g(11, _tmpIpfsCid)
        }
        val _tmpContactPin: String? = entity.contactPin
        if (_tmpContactPin == null) {
          statement.f(12)
        } else {
          statement.g(12, _tmpContactPin)
        }
        val _tmpProfilePictureBase64: String? = entity.profilePictureBase64
        if (_tmpProfilePictureBase64 == null) {
          statement.f(13)
        } else {
          statement.g(13, _tmpProfilePictureBase64)
        }
        statement.d(14, entity.addedTimestamp)
        statement.d(15, entity.lastContactTimestamp)
        statement.d(16, entity.trustLevel.toLong())
        val _tmp: Int = if (entity.isDistressContact) 1 else 0
        statement.d(17, _tmp.toLong())
        val _tmpNotes: String? = entity.notes
        if (_tmpNotes == null) {
          statement.f(18)
        } else {
          statement.g(18, _tmpNotes)
        }
        val _tmp_1: Int = if (entity.isBlocked) 1 else 0
        statement.d(19, _tmp_1.toLong())
        statement.g(20, entity.friendshipStatus)
        val _tmp_2: Int = if (entity.needsTapSync) 1 else 0
        statement.d(21, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isPinned) 1 else 0
        statement.d(22, _tmp_3.toLong())
        val _tmpNickname: String? = entity.nickname
        if (_tmpNickname == null) {
          statement.f(23)
        } else {
          statement.g(23, _tmpNickname)
        }
      }
    }
    this.__deleteAdapterOfContact = object : d_2<Contact>() {
      override fun createQuery(): String = "DELETE FROM `contacts` WHERE `id` = ?"

      override fun bind(statement: c_2, entity: Contact) {
        statement.d(1, entity.id)
      }
    }
    this.__updateAdapterOfContact = object : d_2<Contact>() {
      override fun createQuery(): String = "UPDATE OR ABORT `contacts` SET `id` = ?,`displayName` = ?,`solanaAddress` = ?,`publicKeyBase64` = ?,`x25519PublicKeyBase64` = ?,`kyberPublicKeyBase64` = ?,`torOnionAddress` = ?,`friendRequestOnion` = ?,`messagingOnion` = ?,`voiceOnion` = ?,`ipfsCid` = ?,`contactPin` = ?,`profilePictureBase64` = ?,`addedTimestamp` = ?,`lastContactTimestamp` = ?,`trustLevel` = ?,`isDistressContact` = ?,`notes` = ?,`isBlocked` = ?,`friendshipStatus` = ?,`needsTapSync` = ?,`isPinned` = ?,`nickname` = ? WHERE `id` = ?"

      override fun bind(statement: c_2, entity: Contact) {
        statement.d(1, entity.id)
        statement.g(2, entity.displayName)
        statement.g(3, entity.solanaAddress)
        statement.g(4, entity.publicKeyBase64)
        statement.g(5, entity.x25519PublicKeyBase64)
        val _tmpKyberPublicKeyBase64: String? = entity.kyberPublicKeyBase64
        if (_tmpKyberPublicKeyBase64 == null) {
          statement.f(6)
        } else {
          statement.g(6, _tmpKyberPublicKeyBase64)
        }
        val _tmpTorOnionAddress: String? = entity.torOnionAddress
        if (_tmpTorOnionAddress == null) {
          statement.f(7)
        } else {
          statement.g(7, _tmpTorOnionAddress)
        }
        statement.g(8, entity.friendRequestOnion)
        val _tmpMessagingOnion: String? = entity.messagingOnion
        if (_tmpMessagingOnion == null) {
          statement.f(9)
        } else {
          statement.g(9, _tmpMessagingOnion)
        }
        val _tmpVoiceOnion: String? = entity.voiceOnion
        if (_tmpVoiceOnion == null) {
          statement.f(10)
        } else {
          statement.g(10, _tmpVoiceOnion)
        }
        val _tmpIpfsCid: String? = entity.ipfsCid
        if (_tmpIpfsCid == null) {
          statement.f(11)
        } else {
          statement.g(11, _tmpIpfsCid)
        }
        val _tmpContactPin: String? = entity.contactPin
        if (_tmpContactPin == null) {
          statement.f(12)
        } else {
          statement.g(12, _tmpContactPin)
        }
        val _tmpProfilePictureBase64: String? = entity.profilePictureBase64
        if (_tmpProfilePictureBase64 == null) {
          statement.f(13)
        } else {
          statement.g(13, _tmpProfilePictureBase64)
        }
        statement.d(14, entity.addedTimestamp)
        statement.d(15, entity.lastContactTimestamp)
        statement.d(16, entity.trustLevel.toLong())
        val _tmp: Int = if (entity.isDistressContact) 1 else 0
        statement.d(17, _tmp.toLong())
        val _tmpNotes: String? = entity.notes
        if (_tmpNotes == null) {
          statement.f(18)
        } else {
          statement.g(18, _tmpNotes)
        }
        val _tmp_1: Int = if (entity.isBlocked) 1 else 0
        statement.d(19, _tmp_1.toLong())
        statement.g(20, entity.friendshipStatus)
        val _tmp_2: Int = if (entity.needsTapSync) 1 else 0
        statement.d(21, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isPinned) 1 else 0
        statement.d(22, _tmp_3.toLong())
        val _tmpNickname: String? = entity.nickname
        if (_tmpNickname == null) {
          statement.f(23)
        } else {
          statement.g(23, _tmpNickname)
        }
        statement.d(24, entity.id)
      }
    }
  }

  override suspend fun insertContact(contact: Contact): Long = d1_2.U(__db,
      false, true) { _connection ->
    val _result: Long = this@ContactDao_Impl.__insertAdapterOfContact.e(_connection, contact)
    _result
  }

  override suspend fun insertContactIfAbsent(contact: Contact): Long = d1_2.U(__db,
      false, true) { _connection ->
    val _result: Long = this@ContactDao_Impl.__insertAdapterOfContact_1.e(_connection,
        contact)
    _result
  }

  override suspend fun updateContact(contact: Contact): Unit = d1_2.U(__db,
      false, true) { _connection ->
    this@ContactDao_Impl.__updateAdapterOfContact.c(_connection, contact)
  }

  override suspend fun deleteContact(contact: Contact): Unit = d1_2.U(__db,
      false, true) { _connection ->
    this@ContactDao_Impl.__deleteAdapterOfContact.c(_connection, contact)
  }

  override suspend fun getContactById(contactId: Long): Contact? {
    val _sql: String = "SELECT * FROM contacts WHERE id = ?"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.d(_argIndex, contactId)
        val _columnIndexOfId: Int = a_2.p(_stmt, "id")
        val _columnIndexOfDisplayName: Int = a_2.p(_stmt, "displayName")
        val _columnIndexOfSolanaAddress: Int = a_2.p(_stmt, "solanaAddress")
        val _columnIndexOfPublicKeyBase64: Int = a_2.p(_stmt, "publicKeyBase64")
        val _columnIndexOfX25519PublicKeyBase64: Int = a_2.p(_stmt, "x25519PublicKeyBase64")
        val _columnIndexOfKyberPublicKeyBase64: Int = a_2.p(_stmt, "kyberPublicKeyBase64")
        val _columnIndexOfTorOnionAddress: Int = a_2.p(_stmt, "torOnionAddress")
        val _columnIndexOfFriendRequestOnion: Int = a_2.p(_stmt, "friendRequestOnion")
        val _columnIndexOfMessagingOnion: Int = a_2.p(_stmt, "messagingOnion")
        val _columnIndexOfVoiceOnion: Int = a_2.p(_stmt, "voiceOnion")
        val _columnIndexOfIpfsCid: Int = a_2.p(_stmt, "ipfsCid")
        val _columnIndexOfContactPin: Int = a_2.p(_stmt, "contactPin")
        val _columnIndexOfProfilePictureBase64: Int = a_2.p(_stmt, "profilePictureBase64")
        val _columnIndexOfAddedTimestamp: Int = a_2.p(_stmt, "addedTimestamp")
        val _columnIndexOfLastContactTimestamp: Int = a_2.p(_stmt, "lastContactTimestamp")
        val _columnIndexOfTrustLevel: Int = a_2.p(_stmt, "trustLevel")
        val _columnIndexOfIsDistressContact: Int = a_2.p(_stmt, "isDistressContact")
        val _columnIndexOfNotes: Int = a_2.p(_stmt, "notes")
        val _columnIndexOfIsBlocked: Int = a_2.p(_stmt, "isBlocked")
        val _columnIndexOfFriendshipStatus: Int = a_2.p(_stmt, "friendshipStatus")
        val _columnIndexOfNeedsTapSync: Int = a_2.p(_stmt, "needsTapSync")
        val _columnIndexOfIsPinned: Int = a_2.p(_stmt, "isPinned")
        val _columnIndexOfNickname: Int = a_2.p(_stmt, "nickname")
        val _result: Contact?
        if (_stmt.i()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.h(_columnIndexOfDisplayName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.h(_columnIndexOfSolanaAddress)
          val _tmpPublicKeyBase64: String
          _tmpPublicKeyBase64 = _stmt.h(_columnIndexOfPublicKeyBase64)
          val _tmpX25519PublicKeyBase64: String
          _tmpX25519PublicKeyBase64 = _stmt.h(_columnIndexOfX25519PublicKeyBase64)
          val _tmpKyberPublicKeyBase64: String?
          if (_stmt.isNull(_columnIndexOfKyberPublicKeyBase64)) {
            _tmpKyberPublicKeyBase64 = null
          } else {
            _tmpKyberPublicKeyBase64 = _stmt.h(_columnIndexOfKyberPublicKeyBase64)
          }
          val _tmpTorOnionAddress: String?
          if (_stmt.isNull(_columnIndexOfTorOnionAddress)) {
            _tmpTorOnionAddress = null
          } else {
            _tmpTorOnionAddress = _stmt.h(_columnIndexOfTorOnionAddress)
          }
          val _tmpFriendRequestOnion: String
          _tmpFriendRequestOnion = _stmt.h(_columnIndexOfFriendRequestOnion)
          val _tmpMessagingOnion: String?
          if (_stmt.isNull(_columnIndexOfMessagingOnion)) {
            _tmpMessagingOnion = null
          } else {
            _tmpMessagingOnion = _stmt.h(_columnIndexOfMessagingOnion)
          }
          val _tmpVoiceOnion: String?
          if (_stmt.isNull(_columnIndexOfVoiceOnion)) {
            _tmpVoiceOnion = null
          } else {
            _tmpVoiceOnion = _stmt.h(_columnIndexOfVoiceOnion)
          }
          val _tmpIpfsCid: String?
          if (_stmt.isNull(_columnIndexOfIpfsCid)) {
            _tmpIpfsCid = null
          } else {
            _tmpIpfsCid = _stmt.h(_columnIndexOfIpfsCid)
          }
          val _tmpContactPin: String?
          if (_stmt.isNull(_columnIndexOfContactPin)) {
            _tmpContactPin = null
          } else {
            _tmpContactPin = _stmt.h(_columnIndexOfContactPin)
          }
          val _tmpProfilePictureBase64: String?
          if (_stmt.isNull(_columnIndexOfProfilePictureBase64)) {
            _tmpProfilePictureBase64 = null
          } else {
            _tmpProfilePictureBase64 = _stmt.h(_columnIndexOfProfilePictureBase64)
          }
          val _tmpAddedTimestamp: Long
          _tmpAddedTimestamp = _stmt.getLong(_columnIndexOfAddedTimestamp)
          val _tmpLastContactTimestamp: Long
          _tmpLastContactTimestamp = _stmt.getLong(_columnIndexOfLastContactTimestamp)
          val _tmpTrustLevel: Int
          _tmpTrustLevel = _stmt.getLong(_columnIndexOfTrustLevel).toInt()
          val _tmpIsDistressContact: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDistressContact).toInt()
          _tmpIsDistressContact = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.h(_columnIndexOfNotes)
          }
          val _tmpIsBlocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
          _tmpIsBlocked = _tmp_1 != 0
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.h(_columnIndexOfFriendshipStatus)
          val _tmpNeedsTapSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsTapSync).toInt()
          _tmpNeedsTapSync = _tmp_2 != 0
          val _tmpIsPinned: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_3 != 0
          val _tmpNickname: String?
          if (_stmt.isNull(_columnIndexOfNickname)) {
            _tmpNickname = null
          } else {
            _tmpNickname = _stmt.h(_columnIndexOfNickname)
          }
          _result = Contact(_tmpId,_tmpDisplayName,_tmpSolanaAddress,_tmpPublicKeyBase64,_tmpX25519PublicKeyBase64,_tmpKyberPublicKeyBase64,_tmpTorOnionAddress,_tmpFriendRequestOnion,_tmpMessagingOnion,_tmpVoiceOnion,_tmpIpfsCid,_tmpContactPin,_tmpProfilePictureBase64,_tmpAddedTimestamp,_tmpLastContactTimestamp,_tmpTrustLevel,_tmpIsDistressContact,_tmpNotes,_tmpIsBlocked,_tmpFriendshipStatus,_tmpNeedsTapSync,_tmpIsPinned,_tmpNickname)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun getContactByOnionAddress(onionAddress: String): Contact? {
    val _sql: String =
        "SELECT * FROM contacts WHERE torOnionAddress = ? OR messagingOnion = ?"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.g(_argIndex, onionAddress)
        _argIndex = 2
        _stmt.g(_argIndex, onionAddress)
        val _columnIndexOfId: Int = a_2.p(_stmt, "id")
        val _columnIndexOfDisplayName: Int = a_2.p(_stmt, "displayName")
        val _columnIndexOfSolanaAddress: Int = a_2.p(_stmt, "solanaAddress")
        val _columnIndexOfPublicKeyBase64: Int = a_2.p(_stmt, "publicKeyBase64")
        val _columnIndexOfX25519PublicKeyBase64: Int = a_2.p(_stmt, "x25519PublicKeyBase64")
        val _columnIndexOfKyberPublicKeyBase64: Int = a_2.p(_stmt, "kyberPublicKeyBase64")
        val _columnIndexOfTorOnionAddress: Int = a_2.p(_stmt, "torOnionAddress")
        val _columnIndexOfFriendRequestOnion: Int = a_2.p(_stmt, "friendRequestOnion")
        val _columnIndexOfMessagingOnion: Int = a_2.p(_stmt, "messagingOnion")
        val _columnIndexOfVoiceOnion: Int = a_2.p(_stmt, "voiceOnion")
        val _columnIndexOfIpfsCid: Int = a_2.p(_stmt, "ipfsCid")
        val _columnIndexOfContactPin: Int = a_2.p(_stmt, "contactPin")
        val _columnIndexOfProfilePictureBase64: Int = a_2.p(_stmt, "profilePictureBase64")
        val _columnIndexOfAddedTimestamp: Int = a_2.p(_stmt, "addedTimestamp")
        val _columnIndexOfLastContactTimestamp: Int = a_2.p(_stmt, "lastContactTimestamp")
        val _columnIndexOfTrustLevel: Int = a_2.p(_stmt, "trustLevel")
        val _columnIndexOfIsDistressContact: Int = a_2.p(_stmt, "isDistressContact")
        val _columnIndexOfNotes: Int = a_2.p(_stmt, "notes")
        val _columnIndexOfIsBlocked: Int = a_2.p(_stmt, "isBlocked")
        val _columnIndexOfFriendshipStatus: Int = a_2.p(_stmt, "friendshipStatus")
        val _columnIndexOfNeedsTapSync: Int = a_2.p(_stmt, "needsTapSync")
        val _columnIndexOfIsPinned: Int = a_2.p(_stmt, "isPinned")
        val _columnIndexOfNickname: Int = a_2.p(_stmt, "nickname")
        val _result: Contact?
        if (_stmt.i()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.h(_columnIndexOfDisplayName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.h(_columnIndexOfSolanaAddress)
          val _tmpPublicKeyBase64: String
          _tmpPublicKeyBase64 = _stmt.h(_columnIndexOfPublicKeyBase64)
          val _tmpX25519PublicKeyBase64: String
          _tmpX25519PublicKeyBase64 = _stmt.h(_columnIndexOfX25519PublicKeyBase64)
          val _tmpKyberPublicKeyBase64: String?
          if (_stmt.isNull(_columnIndexOfKyberPublicKeyBase64)) {
            _tmpKyberPublicKeyBase64 = null
          } else {
            _tmpKyberPublicKeyBase64 = _stmt.h(_columnIndexOfKyberPublicKeyBase64)
          }
          val _tmpTorOnionAddress: String?
          if (_stmt.isNull(_columnIndexOfTorOnionAddress)) {
            _tmpTorOnionAddress = null
          } else {
            _tmpTorOnionAddress = _stmt.h(_columnIndexOfTorOnionAddress)
          }
          val _tmpFriendRequestOnion: String
          _tmpFriendRequestOnion = _stmt.h(_columnIndexOfFriendRequestOnion)
          val _tmpMessagingOnion: String?
          if (_stmt.isNull(_columnIndexOfMessagingOnion)) {
            _tmpMessagingOnion = null
          } else {
            _tmpMessagingOnion = _stmt.h(_columnIndexOfMessagingOnion)
          }
          val _tmpVoiceOnion: String?
          if (_stmt.isNull(_columnIndexOfVoiceOnion)) {
            _tmpVoiceOnion = null
          } else {
            _tmpVoiceOnion = _stmt.h(_columnIndexOfVoiceOnion)
          }
          val _tmpIpfsCid: String?
          if (_stmt.isNull(_columnIndexOfIpfsCid)) {
            _tmpIpfsCid = null
          } else {
            _tmpIpfsCid = _stmt.h(_columnIndexOfIpfsCid)
          }
          val _tmpContactPin: String?
          if (_stmt.isNull(_columnIndexOfContactPin)) {
            _tmpContactPin = null
          } else {
            _tmpContactPin = _stmt.h(_columnIndexOfContactPin)
          }
          val _tmpProfilePictureBase64: String?
          if (_stmt.isNull(_columnIndexOfProfilePictureBase64)) {
            _tmpProfilePictureBase64 = null
          } else {
            _tmpProfilePictureBase64 = _stmt.h(_columnIndexOfProfilePictureBase64)
          }
          val _tmpAddedTimestamp: Long
          _tmpAddedTimestamp = _stmt.getLong(_columnIndexOfAddedTimestamp)
          val _tmpLastContactTimestamp: Long
          _tmpLastContactTimestamp = _stmt.getLong(_columnIndexOfLastContactTimestamp)
          val _tmpTrustLevel: Int
          _tmpTrustLevel = _stmt.getLong(_columnIndexOfTrustLevel).toInt()
          val _tmpIsDistressContact: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDistressContact).toInt()
          _tmpIsDistressContact = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.h(_columnIndexOfNotes)
          }
          val _tmpIsBlocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
          _tmpIsBlocked = _tmp_1 != 0
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.h(_columnIndexOfFriendshipStatus)
          val _tmpNeedsTapSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsTapSync).toInt()
          _tmpNeedsTapSync = _tmp_2 != 0
          val _tmpIsPinned: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_3 != 0
          val _tmpNickname: String?
          if (_stmt.isNull(_columnIndexOfNickname)) {
            _tmpNickname = null
          } else {
            _tmpNickname = _stmt.h(_columnIndexOfNickname)
          }
          _result = Contact(_tmpId,_tmpDisplayName,_tmpSolanaAddress,_tmpPublicKeyBase64,_tmpX25519PublicKeyBase64,_tmpKyberPublicKeyBase64,_tmpTorOnionAddress,_tmpFriendRequestOnion,_tmpMessagingOnion,_tmpVoiceOnion,_tmpIpfsCid,_tmpContactPin,_tmpProfilePictureBase64,_tmpAddedTimestamp,_tmpLastContactTimestamp,_tmpTrustLevel,_tmpIsDistressContact,_tmpNotes,_tmpIsBlocked,_tmpFriendshipStatus,_tmpNeedsTapSync,_tmpIsPinned,_tmpNickname)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override fun getContactByPublicKey(publicKeyBase64: String): Contact? {
    val _sql: String = "SELECT * FROM contacts WHERE publicKeyBase64 = ?"
    return d1_2.S(__db, true, false) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.g(_argIndex, publicKeyBase64)
        val _columnIndexOfId: Int = a_2.p(_stmt, "id")
        val _columnIndexOfDisplayName: Int = a_2.p(_stmt, "displayName")
        val _columnIndexOfSolanaAddress: Int = a_2.p(_stmt, "solanaAddress")
        val _columnIndexOfPublicKeyBase64: Int = a_2.p(_stmt, "publicKeyBase64")
        val _columnIndexOfX25519PublicKeyBase64: Int = a_2.p(_stmt, "x25519PublicKeyBase64")
        val _columnIndexOfKyberPublicKeyBase64: Int = a_2.p(_stmt, "kyberPublicKeyBase64")
        val _columnIndexOfTorOnionAddress: Int = a_2.p(_stmt, "torOnionAddress")
        val _columnIndexOfFriendRequestOnion: Int = a_2.p(_stmt, "friendRequestOnion")
        val _columnIndexOfMessagingOnion: Int = a_2.p(_stmt, "messagingOnion")
        val _columnIndexOfVoiceOnion: Int = a_2.p(_stmt, "voiceOnion")
        val _columnIndexOfIpfsCid: Int = a_2.p(_stmt, "ipfsCid")
        val _columnIndexOfContactPin: Int = a_2.p(_stmt, "contactPin")
        val _columnIndexOfProfilePictureBase64: Int = a_2.p(_stmt, "profilePictureBase64")
        val _columnIndexOfAddedTimestamp: Int = a_2.p(_stmt, "addedTimestamp")
        val _columnIndexOfLastContactTimestamp: Int = a_2.p(_stmt, "lastContactTimestamp")
        val _columnIndexOfTrustLevel: Int = a_2.p(_stmt, "trustLevel")
        val _columnIndexOfIsDistressContact: Int = a_2.p(_stmt, "isDistressContact")
        val _columnIndexOfNotes: Int = a_2.p(_stmt, "notes")
        val _columnIndexOfIsBlocked: Int = a_2.p(_stmt, "isBlocked")
        val _columnIndexOfFriendshipStatus: Int = a_2.p(_stmt, "friendshipStatus")
        val _columnIndexOfNeedsTapSync: Int = a_2.p(_stmt, "needsTapSync")
        val _columnIndexOfIsPinned: Int = a_2.p(_stmt, "isPinned")
        val _columnIndexOfNickname: Int = a_2.p(_stmt, "nickname")
        val _result: Contact?
        if (_stmt.i()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.h(_columnIndexOfDisplayName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.h(_columnIndexOfSolanaAddress)
          val _tmpPublicKeyBase64: String
          _tmpPublicKeyBase64 = _stmt.h(_columnIndexOfPublicKeyBase64)
          val _tmpX25519PublicKeyBase64: String
          _tmpX25519PublicKeyBase64 = _stmt.h(_columnIndexOfX25519PublicKeyBase64)
          val _tmpKyberPublicKeyBase64: String?
          if (_stmt.isNull(_columnIndexOfKyberPublicKeyBase64)) {
            _tmpKyberPublicKeyBase64 = null
          } else {
            _tmpKyberPublicKeyBase64 = _stmt.h(_columnIndexOfKyberPublicKeyBase64)
          }
          val _tmpTorOnionAddress: String?
          if (_stmt.isNull(_columnIndexOfTorOnionAddress)) {
            _tmpTorOnionAddress = null
          } else {
            _tmpTorOnionAddress = _stmt.h(_columnIndexOfTorOnionAddress)
          }
          val _tmpFriendRequestOnion: String
          _tmpFriendRequestOnion = _stmt.h(_columnIndexOfFriendRequestOnion)
          val _tmpMessagingOnion: String?
          if (_stmt.isNull(_columnIndexOfMessagingOnion)) {
            _tmpMessagingOnion = null
          } else {
            _tmpMessagingOnion = _stmt.h(_columnIndexOfMessagingOnion)
          }
          val _tmpVoiceOnion: String?
          if (_stmt.isNull(_columnIndexOfVoiceOnion)) {
            _tmpVoiceOnion = null
          } else {
            _tmpVoiceOnion = _stmt.h(_columnIndexOfVoiceOnion)
          }
          val _tmpIpfsCid: String?
          if (_stmt.isNull(_columnIndexOfIpfsCid)) {
            _tmpIpfsCid = null
          } else {
            _tmpIpfsCid = _stmt.h(_columnIndexOfIpfsCid)
          }
          val _tmpContactPin: String?
          if (_stmt.isNull(_columnIndexOfContactPin)) {
            _tmpContactPin = null
          } else {
            _tmpContactPin = _stmt.h(_columnIndexOfContactPin)
          }
          val _tmpProfilePictureBase64: String?
          if (_stmt.isNull(_columnIndexOfProfilePictureBase64)) {
            _tmpProfilePictureBase64 = null
          } else {
            _tmpProfilePictureBase64 = _stmt.h(_columnIndexOfProfilePictureBase64)
          }
          val _tmpAddedTimestamp: Long
          _tmpAddedTimestamp = _stmt.getLong(_columnIndexOfAddedTimestamp)
          val _tmpLastContactTimestamp: Long
          _tmpLastContactTimestamp = _stmt.getLong(_columnIndexOfLastContactTimestamp)
          val _tmpTrustLevel: Int
          _tmpTrustLevel = _stmt.getLong(_columnIndexOfTrustLevel).toInt()
          val _tmpIsDistressContact: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDistressContact).toInt()
          _tmpIsDistressContact = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.h(_columnIndexOfNotes)
          }
          val _tmpIsBlocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
          _tmpIsBlocked = _tmp_1 != 0
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.h(_columnIndexOfFriendshipStatus)
          val _tmpNeedsTapSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsTapSync).toInt()
          _tmpNeedsTapSync = _tmp_2 != 0
          val _tmpIsPinned: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_3 != 0
          val _tmpNickname: String?
          if (_stmt.isNull(_columnIndexOfNickname)) {
            _tmpNickname = null
          } else {
            _tmpNickname = _stmt.h(_columnIndexOfNickname)
          }
          _result = Contact(_tmpId,_tmpDisplayName,_tmpSolanaAddress,_tmpPublicKeyBase64,_tmpX25519PublicKeyBase64,_tmpKyberPublicKeyBase64,_tmpTorOnionAddress,_tmpFriendRequestOnion,_tmpMessagingOnion,_tmpVoiceOnion,_tmpIpfsCid,_tmpContactPin,_tmpProfilePictureBase64,_tmpAddedTimestamp,_tmpLastContactTimestamp,_tmpTrustLevel,_tmpIsDistressContact,_tmpNotes,_tmpIsBlocked,_tmpFriendshipStatus,_tmpNeedsTapSync,_tmpIsPinned,_tmpNickname)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun getContactBySolanaAddress(solanaAddress: String): Contact? {
    val _sql: String = "SELECT * FROM contacts WHERE solanaAddress = ?"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.g(_argIndex, solanaAddress)
        val _columnIndexOfId: Int = a_2.p(_stmt, "id")
        val _columnIndexOfDisplayName: Int = a_2.p(_stmt, "displayName")
        val _columnIndexOfSolanaAddress: Int = a_2.p(_stmt, "solanaAddress")
        val _columnIndexOfPublicKeyBase64: Int = a_2.p(_stmt, "publicKeyBase64")
        val _columnIndexOfX25519PublicKeyBase64: Int = a_2.p(_stmt, "x25519PublicKeyBase64")
        val _columnIndexOfKyberPublicKeyBase64: Int = a_2.p(_stmt, "kyberPublicKeyBase64")
        val _columnIndexOfTorOnionAddress: Int = a_2.p(_stmt, "torOnionAddress")
        val _columnIndexOfFriendRequestOnion: Int = a_2.p(_stmt, "friendRequestOnion")
        val _columnIndexOfMessagingOnion: Int = a_2.p(_stmt, "messagingOnion")
        val _columnIndexOfVoiceOnion: Int = a_2.p(_stmt, "voiceOnion")
        val _columnIndexOfIpfsCid: Int = a_2.p(_stmt, "ipfsCid")
        val _columnIndexOfContactPin: Int = a_2.p(_stmt, "contactPin")
        val _columnIndexOfProfilePictureBase64: Int = a_2.p(_stmt, "profilePictureBase64")
        val _columnIndexOfAddedTimestamp: Int = a_2.p(_stmt, "addedTimestamp")
        val _columnIndexOfLastContactTimestamp: Int = a_2.p(_stmt, "lastContactTimestamp")
        val _columnIndexOfTrustLevel: Int = a_2.p(_stmt, "trustLevel")
        val _columnIndexOfIsDistressContact: Int = a_2.p(_stmt, "isDistressContact")
        val _columnIndexOfNotes: Int = a_2.p(_stmt, "notes")
        val _columnIndexOfIsBlocked: Int = a_2.p(_stmt, "isBlocked")
        val _columnIndexOfFriendshipStatus: Int = a_2.p(_stmt, "friendshipStatus")
        val _columnIndexOfNeedsTapSync: Int = a_2.p(_stmt, "needsTapSync")
        val _columnIndexOfIsPinned: Int = a_2.p(_stmt, "isPinned")
        val _columnIndexOfNickname: Int = a_2.p(_stmt, "nickname")
        val _result: Contact?
        if (_stmt.i()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.h(_columnIndexOfDisplayName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.h(_columnIndexOfSolanaAddress)
          val _tmpPublicKeyBase64: String
          _tmpPublicKeyBase64 = _stmt.h(_columnIndexOfPublicKeyBase64)
          val _tmpX25519PublicKeyBase64: String
          _tmpX25519PublicKeyBase64 = _stmt.h(_columnIndexOfX25519PublicKeyBase64)
          val _tmpKyberPublicKeyBase64: String?
          if (_stmt.isNull(_columnIndexOfKyberPublicKeyBase64)) {
            _tmpKyberPublicKeyBase64 = null
          } else {
            _tmpKyberPublicKeyBase64 = _stmt.h(_columnIndexOfKyberPublicKeyBase64)
          }
          val _tmpTorOnionAddress: String?
          if (_stmt.isNull(_columnIndexOfTorOnionAddress)) {
            _tmpTorOnionAddress = null
          } else {
            _tmpTorOnionAddress = _stmt.h(_columnIndexOfTorOnionAddress)
          }
          val _tmpFriendRequestOnion: String
          _tmpFriendRequestOnion = _stmt.h(_columnIndexOfFriendRequestOnion)
          val _tmpMessagingOnion: String?
          if (_stmt.isNull(_columnIndexOfMessagingOnion)) {
            _tmpMessagingOnion = null
          } else {
            _tmpMessagingOnion = _stmt.h(_columnIndexOfMessagingOnion)
          }
          val _tmpVoiceOnion: String?
          if (_stmt.isNull(_columnIndexOfVoiceOnion)) {
            _tmpVoiceOnion = null
          } else {
            _tmpVoiceOnion = _stmt.h(_columnIndexOfVoiceOnion)
          }
          val _tmpIpfsCid: String?
          if (_stmt.isNull(_columnIndexOfIpfsCid)) {
            _tmpIpfsCid = null
          } else {
            _tmpIpfsCid = _stmt.h(_columnIndexOfIpfsCid)
          }
          val _tmpContactPin: String?
          if (_stmt.isNull(_columnIndexOfContactPin)) {
            _tmpContactPin = null
          } else {
            _tmpContactPin = _stmt.h(_columnIndexOfContactPin)
          }
          val _tmpProfilePictureBase64: String?
          if (_stmt.isNull(_columnIndexOfProfilePictureBase64)) {
            _tmpProfilePictureBase64 = null
          } else {
            _tmpProfilePictureBase64 = _stmt.h(_columnIndexOfProfilePictureBase64)
          }
          val _tmpAddedTimestamp: Long
          _tmpAddedTimestamp = _stmt.getLong(_columnIndexOfAddedTimestamp)
          val _tmpLastContactTimestamp: Long
          _tmpLastContactTimestamp = _stmt.getLong(_columnIndexOfLastContactTimestamp)
          val _tmpTrustLevel: Int
          _tmpTrustLevel = _stmt.getLong(_columnIndexOfTrustLevel).toInt()
          val _tmpIsDistressContact: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDistressContact).toInt()
          _tmpIsDistressContact = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.h(_columnIndexOfNotes)
          }
          val _tmpIsBlocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
          _tmpIsBlocked = _tmp_1 != 0
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.h(_columnIndexOfFriendshipStatus)
          val _tmpNeedsTapSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsTapSync).toInt()
          _tmpNeedsTapSync = _tmp_2 != 0
          val _tmpIsPinned: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_3 != 0
          val _tmpNickname: String?
          if (_stmt.isNull(_columnIndexOfNickname)) {
            _tmpNickname = null
          } else {
            _tmpNickname = _stmt.h(_columnIndexOfNickname)
          }
          _result = Contact(_tmpId,_tmpDisplayName,_tmpSolanaAddress,_tmpPublicKeyBase64,_tmpX25519PublicKeyBase64,_tmpKyberPublicKeyBase64,_tmpTorOnionAddress,_tmpFriendRequestOnion,_tmpMessagingOnion,_tmpVoiceOnion,_tmpIpfsCid,_tmpContactPin,_tmpProfilePictureBase64,_tmpAddedTimestamp,_tmpLastContactTimestamp,_tmpTrustLevel,_tmpIsDistressContact,_tmpNotes,_tmpIsBlocked,_tmpFriendshipStatus,_tmpNeedsTapSync,_tmpIsPinned,_tmpNickname)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override fun getContactByX25519PublicKey(x25519PublicKeyBase64: String): Contact? {
    val _sql: String = "SELECT * FROM contacts WHERE x25519PublicKeyBase64 = ?"
    return d1_2.S(__db, true, false) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.g(_argIndex, x25519PublicKeyBase64)
        val _columnIndexOfId: Int = a_2.p(_stmt, "id")
        val _columnIndexOfDisplayName: Int = a_2.p(_stmt, "displayName")
        val _columnIndexOfSolanaAddress: Int = a_2.p(_stmt, "solanaAddress")
        val _columnIndexOfPublicKeyBase64: Int = a_2.p(_stmt, "publicKeyBase64")
        val _columnIndexOfX25519PublicKeyBase64: Int = a_2.p(_stmt, "x25519PublicKeyBase64")
        val _columnIndexOfKyberPublicKeyBase64: Int = a_2.p(_stmt, "kyberPublicKeyBase64")
        val _columnIndexOfTorOnionAddress: Int = a_2.p(_stmt, "torOnionAddress")
        val _columnIndexOfFriendRequestOnion: Int = a_2.p(_stmt, "friendRequestOnion")
        val _columnIndexOfMessagingOnion: Int = a_2.p(_stmt, "messagingOnion")
        val _columnIndexOfVoiceOnion: Int = a_2.p(_stmt, "voiceOnion")
        val _columnIndexOfIpfsCid: Int = a_2.p(_stmt, "ipfsCid")
        val _columnIndexOfContactPin: Int = a_2.p(_stmt, "contactPin")
        val _columnIndexOfProfilePictureBase64: Int = a_2.p(_stmt, "profilePictureBase64")
        val _columnIndexOfAddedTimestamp: Int = a_2.p(_stmt, "addedTimestamp")
        val _columnIndexOfLastContactTimestamp: Int = a_2.p(_stmt, "lastContactTimestamp")
        val _columnIndexOfTrustLevel: Int = a_2.p(_stmt, "trustLevel")
        val _columnIndexOfIsDistressContact: Int = a_2.p(_stmt, "isDistressContact")
        val _columnIndexOfNotes: Int = a_2.p(_stmt, "notes")
        val _columnIndexOfIsBlocked: Int = a_2.p(_stmt, "isBlocked")
        val _columnIndexOfFriendshipStatus: Int = a_2.p(_stmt, "friendshipStatus")
        val _columnIndexOfNeedsTapSync: Int = a_2.p(_stmt, "needsTapSync")
        val _columnIndexOfIsPinned: Int = a_2.p(_stmt, "isPinned")
        val _columnIndexOfNickname: Int = a_2.p(_stmt, "nickname")
        val _result: Contact?
        if (_stmt.i()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.h(_columnIndexOfDisplayName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.h(_columnIndexOfSolanaAddress)
          val _tmpPublicKeyBase64: String
          _tmpPublicKeyBase64 = _stmt.h(_columnIndexOfPublicKeyBase64)
          val _tmpX25519PublicKeyBase64: String
          _tmpX25519PublicKeyBase64 = _stmt.h(_columnIndexOfX25519PublicKeyBase64)
          val _tmpKyberPublicKeyBase64: String?
          if (_stmt.isNull(_columnIndexOfKyberPublicKeyBase64)) {
            _tmpKyberPublicKeyBase64 = null
          } else {
            _tmpKyberPublicKeyBase64 = _stmt.h(_columnIndexOfKyberPublicKeyBase64)
          }
          val _tmpTorOnionAddress: String?
          if (_stmt.isNull(_columnIndexOfTorOnionAddress)) {
            _tmpTorOnionAddress = null
          } else {
            _tmpTorOnionAddress = _stmt.h(_columnIndexOfTorOnionAddress)
          }
          val _tmpFriendRequestOnion: String
          _tmpFriendRequestOnion = _stmt.h(_columnIndexOfFriendRequestOnion)
          val _tmpMessagingOnion: String?
          if (_stmt.isNull(_columnIndexOfMessagingOnion)) {
            _tmpMessagingOnion = null
          } else {
            _tmpMessagingOnion = _stmt.h(_columnIndexOfMessagingOnion)
          }
          val _tmpVoiceOnion: String?
          if (_stmt.isNull(_columnIndexOfVoiceOnion)) {
            _tmpVoiceOnion = null
          } else {
            _tmpVoiceOnion = _stmt.h(_columnIndexOfVoiceOnion)
          }
          val _tmpIpfsCid: String?
          if (_stmt.isNull(_columnIndexOfIpfsCid)) {
            _tmpIpfsCid = null
          } else {
            _tmpIpfsCid = _stmt.h(_columnIndexOfIpfsCid)
          }
          val _tmpContactPin: String?
          if (_stmt.isNull(_columnIndexOfContactPin)) {
            _tmpContactPin = null
          } else {
            _tmpContactPin = _stmt.h(_columnIndexOfContactPin)
          }
          val _tmpProfilePictureBase64: String?
          if (_stmt.isNull(_columnIndexOfProfilePictureBase64)) {
            _tmpProfilePictureBase64 = null
          } else {
            _tmpProfilePictureBase64 = _stmt.h(_columnIndexOfProfilePictureBase64)
          }
          val _tmpAddedTimestamp: Long
          _tmpAddedTimestamp = _stmt.getLong(_columnIndexOfAddedTimestamp)
          val _tmpLastContactTimestamp: Long
          _tmpLastContactTimestamp = _stmt.getLong(_columnIndexOfLastContactTimestamp)
          val _tmpTrustLevel: Int
          _tmpTrustLevel = _stmt.getLong(_columnIndexOfTrustLevel).toInt()
          val _tmpIsDistressContact: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDistressContact).toInt()
          _tmpIsDistressContact = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.h(_columnIndexOfNotes)
          }
          val _tmpIsBlocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
          _tmpIsBlocked = _tmp_1 != 0
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.h(_columnIndexOfFriendshipStatus)
          val _tmpNeedsTapSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsTapSync).toInt()
          _tmpNeedsTapSync = _tmp_2 != 0
          val _tmpIsPinned: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_3 != 0
          val _tmpNickname: String?
          if (_stmt.isNull(_columnIndexOfNickname)) {
            _tmpNickname = null
          } else {
            _tmpNickname = _stmt.h(_columnIndexOfNickname)
          }
          _result = Contact(_tmpId,_tmpDisplayName,_tmpSolanaAddress,_tmpPublicKeyBase64,_tmpX25519PublicKeyBase64,_tmpKyberPublicKeyBase64,_tmpTorOnionAddress,_tmpFriendRequestOnion,_tmpMessagingOnion,_tmpVoiceOnion,_tmpIpfsCid,_tmpContactPin,_tmpProfilePictureBase64,_tmpAddedTimestamp,_tmpLastContactTimestamp,_tmpTrustLevel,_tmpIsDistressContact,_tmpNotes,_tmpIsBlocked,_tmpFriendshipStatus,_tmpNeedsTapSync,_tmpIsPinned,_tmpNickname)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override fun getAllContactsFlow(): g_2<List<Contact>> {
    val _sql: String =
        "SELECT * FROM contacts WHERE friendshipStatus = 'CONFIRMED' ORDER BY lastContactTimestamp DESC"
    return a_2.j(__db, arrayOf("contacts")) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        val _columnIndexOfId: Int = a_2.p(_stmt, "id")
        val _columnIndexOfDisplayName: Int = a_2.p(_stmt, "displayName")
        val _columnIndexOfSolanaAddress: Int = a_2.p(_stmt, "solanaAddress")
        val _columnIndexOfPublicKeyBase64: Int = a_2.p(_stmt, "publicKeyBase64")
        val _columnIndexOfX25519PublicKeyBase64: Int = a_2.p(_stmt, "x25519PublicKeyBase64")
        val _columnIndexOfKyberPublicKeyBase64: Int = a_2.p(_stmt, "kyberPublicKeyBase64")
        val _columnIndexOfTorOnionAddress: Int = a_2.p(_stmt, "torOnionAddress")
        val _columnIndexOfFriendRequestOnion: Int = a_2.p(_stmt, "friendRequestOnion")
        val _columnIndexOfMessagingOnion: Int = a_2.p(_stmt, "messagingOnion")
        val _columnIndexOfVoiceOnion: Int = a_2.p(_stmt, "voiceOnion")
        val _columnIndexOfIpfsCid: Int = a_2.p(_stmt, "ipfsCid")
        val _columnIndexOfContactPin: Int = a_2.p(_stmt, "contactPin")
        val _columnIndexOfProfilePictureBase64: Int = a_2.p(_stmt, "profilePictureBase64")
        val _columnIndexOfAddedTimestamp: Int = a_2.p(_stmt, "addedTimestamp")
        val _columnIndexOfLastContactTimestamp: Int = a_2.p(_stmt, "lastContactTimestamp")
        val _columnIndexOfTrustLevel: Int = a_2.p(_stmt, "trustLevel")
        val _columnIndexOfIsDistressContact: Int = a_2.p(_stmt, "isDistressContact")
        val _columnIndexOfNotes: Int = a_2.p(_stmt, "notes")
        val _columnIndexOfIsBlocked: Int = a_2.p(_stmt, "isBlocked")
        val _columnIndexOfFriendshipStatus: Int = a_2.p(_stmt, "friendshipStatus")
        val _columnIndexOfNeedsTapSync: Int = a_2.p(_stmt, "needsTapSync")
        val _columnIndexOfIsPinned: Int = a_2.p(_stmt, "isPinned")
        val _columnIndexOfNickname: Int = a_2.p(_stmt, "nickname")
        val _result: MutableList<Contact> = mutableListOf()
        while (_stmt.i()) {
          val _item: Contact
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.h(_columnIndexOfDisplayName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.h(_columnIndexOfSolanaAddress)
          val _tmpPublicKeyBase64: String
          _tmpPublicKeyBase64 = _stmt.h(_columnIndexOfPublicKeyBase64)
          val _tmpX25519PublicKeyBase64: String
          _tmpX25519PublicKeyBase64 = _stmt.h(_columnIndexOfX25519PublicKeyBase64)
          val _tmpKyberPublicKeyBase64: String?
          if (_stmt.isNull(_columnIndexOfKyberPublicKeyBase64)) {
            _tmpKyberPublicKeyBase64 = null
          } else {
            _tmpKyberPublicKeyBase64 = _stmt.h(_columnIndexOfKyberPublicKeyBase64)
          }
          val _tmpTorOnionAddress: String?
          if (_stmt.isNull(_columnIndexOfTorOnionAddress)) {
            _tmpTorOnionAddress = null
          } else {
            _tmpTorOnionAddress = _stmt.h(_columnIndexOfTorOnionAddress)
          }
          val _tmpFriendRequestOnion: String
          _tmpFriendRequestOnion = _stmt.h(_columnIndexOfFriendRequestOnion)
          val _tmpMessagingOnion: String?
          if (_stmt.isNull(_columnIndexOfMessagingOnion)) {
            _tmpMessagingOnion = null
          } else {
            _tmpMessagingOnion = _stmt.h(_columnIndexOfMessagingOnion)
          }
          val _tmpVoiceOnion: String?
          if (_stmt.isNull(_columnIndexOfVoiceOnion)) {
            _tmpVoiceOnion = null
          } else {
            _tmpVoiceOnion = _stmt.h(_columnIndexOfVoiceOnion)
          }
          val _tmpIpfsCid: String?
          if (_stmt.isNull(_columnIndexOfIpfsCid)) {
            _tmpIpfsCid = null
          } else {
            _tmpIpfsCid = _stmt.h(_columnIndexOfIpfsCid)
          }
          val _tmpContactPin: String?
          if (_stmt.isNull(_columnIndexOfContactPin)) {
            _tmpContactPin = null
          } else {
            _tmpContactPin = _stmt.h(_columnIndexOfContactPin)
          }
          val _tmpProfilePictureBase64: String?
          if (_stmt.isNull(_columnIndexOfProfilePictureBase64)) {
            _tmpProfilePictureBase64 = null
          } else {
            _tmpProfilePictureBase64 = _stmt.h(_columnIndexOfProfilePictureBase64)
          }
          val _tmpAddedTimestamp: Long
          _tmpAddedTimestamp = _stmt.getLong(_columnIndexOfAddedTimestamp)
          val _tmpLastContactTimestamp: Long
          _tmpLastContactTimestamp = _stmt.getLong(_columnIndexOfLastContactTimestamp)
          val _tmpTrustLevel: Int
          _tmpTrustLevel = _stmt.getLong(_columnIndexOfTrustLevel).toInt()
          val _tmpIsDistressContact: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDistressContact).toInt()
          _tmpIsDistressContact = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.h(_columnIndexOfNotes)
          }
          val _tmpIsBlocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
          _tmpIsBlocked = _tmp_1 != 0
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.h(_columnIndexOfFriendshipStatus)
          val _tmpNeedsTapSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsTapSync).toInt()
          _tmpNeedsTapSync = _tmp_2 != 0
          val _tmpIsPinned: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_3 != 0
          val _tmpNickname: String?
          if (_stmt.isNull(_columnIndexOfNickname)) {
            _tmpNickname = null
          } else {
            _tmpNickname = _stmt.h(_columnIndexOfNickname)
          }
          _item =
              Contact(_tmpId,_tmpDisplayName,_tmpSolanaAddress,_tmpPublicKeyBase64,_tmpX25519PublicKeyBase64,_tmpKyberPublicKeyBase64,_tmpTorOnionAddress,_tmpFriendRequestOnion,_tmpMessagingOnion,_tmpVoiceOnion,_tmpIpfsCid,_tmpContactPin,_tmpProfilePictureBase64,_tmpAddedTimestamp,_tmpLastContactTimestamp,_tmpTrustLevel,_tmpIsDistressContact,_tmpNotes,_tmpIsBlocked,_tmpFriendshipStatus,_tmpNeedsTapSync,_tmpIsPinned,_tmpNickname)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun getAllContacts(): List<Contact> {
    val _sql: String =
        "SELECT * FROM contacts WHERE friendshipStatus = 'CONFIRMED' ORDER BY displayName ASC"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        val _columnIndexOfId: Int = a_2.p(_stmt, "id")
        val _columnIndexOfDisplayName: Int = a_2.p(_stmt, "displayName")
        val _columnIndexOfSolanaAddress: Int = a_2.p(_stmt, "solanaAddress")
        val _columnIndexOfPublicKeyBase64: Int = a_2.p(_stmt, "publicKeyBase64")
        val _columnIndexOfX25519PublicKeyBase64: Int = a_2.p(_stmt, "x25519PublicKeyBase64")
        val _columnIndexOfKyberPublicKeyBase64: Int = a_2.p(_stmt, "kyberPublicKeyBase64")
        val _columnIndexOfTorOnionAddress: Int = a_2.p(_stmt, "torOnionAddress")
        val _columnIndexOfFriendRequestOnion: Int = a_2.p(_stmt, "friendRequestOnion")
        val _columnIndexOfMessagingOnion: Int = a_2.p(_stmt, "messagingOnion")
        val _columnIndexOfVoiceOnion: Int = a_2.p(_stmt, "voiceOnion")
        val _columnIndexOfIpfsCid: Int = a_2.p(_stmt, "ipfsCid")
        val _columnIndexOfContactPin: Int = a_2.p(_stmt, "contactPin")
        val _columnIndexOfProfilePictureBase64: Int = a_2.p(_stmt, "profilePictureBase64")
        val _columnIndexOfAddedTimestamp: Int = a_2.p(_stmt, "addedTimestamp")
        val _columnIndexOfLastContactTimestamp: Int = a_2.p(_stmt, "lastContactTimestamp")
        val _columnIndexOfTrustLevel: Int = a_2.p(_stmt, "trustLevel")
        val _columnIndexOfIsDistressContact: Int = a_2.p(_stmt, "isDistressContact")
        val _columnIndexOfNotes: Int = a_2.p(_stmt, "notes")
        val _columnIndexOfIsBlocked: Int = a_2.p(_stmt, "isBlocked")
        val _columnIndexOfFriendshipStatus: Int = a_2.p(_stmt, "friendshipStatus")
        val _columnIndexOfNeedsTapSync: Int = a_2.p(_stmt, "needsTapSync")
        val _columnIndexOfIsPinned: Int = a_2.p(_stmt, "isPinned")
        val _columnIndexOfNickname: Int = a_2.p(_stmt, "nickname")
        val _result: MutableList<Contact> = mutableListOf()
        while (_stmt.i()) {
          val _item: Contact
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.h(_columnIndexOfDisplayName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.h(_columnIndexOfSolanaAddress)
          val _tmpPublicKeyBase64: String
          _tmpPublicKeyBase64 = _stmt.h(_columnIndexOfPublicKeyBase64)
          val _tmpX25519PublicKeyBase64: String
          _tmpX25519PublicKeyBase64 = _stmt.h(_columnIndexOfX25519PublicKeyBase64)
          val _tmpKyberPublicKeyBase64: String?
          if (_stmt.isNull(_columnIndexOfKyberPublicKeyBase64)) {
            _tmpKyberPublicKeyBase64 = null
          } else {
            _tmpKyberPublicKeyBase64 = _stmt.h(_columnIndexOfKyberPublicKeyBase64)
          }
          val _tmpTorOnionAddress: String?
          if (_stmt.isNull(_columnIndexOfTorOnionAddress)) {
            _tmpTorOnionAddress = null
          } else {
            _tmpTorOnionAddress = _stmt.h(_columnIndexOfTorOnionAddress)
          }
          val _tmpFriendRequestOnion: String
          _tmpFriendRequestOnion = _stmt.h(_columnIndexOfFriendRequestOnion)
          val _tmpMessagingOnion: String?
          if (_stmt.isNull(_columnIndexOfMessagingOnion)) {
            _tmpMessagingOnion = null
          } else {
            _tmpMessagingOnion = _stmt.h(_columnIndexOfMessagingOnion)
          }
          val _tmpVoiceOnion: String?
          if (_stmt.isNull(_columnIndexOfVoiceOnion)) {
            _tmpVoiceOnion = null
          } else {
            _tmpVoiceOnion = _stmt.h(_columnIndexOfVoiceOnion)
          }
          val _tmpIpfsCid: String?
          if (_stmt.isNull(_columnIndexOfIpfsCid)) {
            _tmpIpfsCid = null
          } else {
            _tmpIpfsCid = _stmt.h(_columnIndexOfIpfsCid)
          }
          val _tmpContactPin: String?
          if (_stmt.isNull(_columnIndexOfContactPin)) {
            _tmpContactPin = null
          } else {
            _tmpContactPin = _stmt.h(_columnIndexOfContactPin)
          }
          val _tmpProfilePictureBase64: String?
          if (_stmt.isNull(_columnIndexOfProfilePictureBase64)) {
            _tmpProfilePictureBase64 = null
          } else {
            _tmpProfilePictureBase64 = _stmt.h(_columnIndexOfProfilePictureBase64)
          }
          val _tmpAddedTimestamp: Long
          _tmpAddedTimestamp = _stmt.getLong(_columnIndexOfAddedTimestamp)
          val _tmpLastContactTimestamp: Long
          _tmpLastContactTimestamp = _stmt.getLong(_columnIndexOfLastContactTimestamp)
          val _tmpTrustLevel: Int
          _tmpTrustLevel = _stmt.getLong(_columnIndexOfTrustLevel).toInt()
          val _tmpIsDistressContact: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDistressContact).toInt()
          _tmpIsDistressContact = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.h(_columnIndexOfNotes)
          }
          val _tmpIsBlocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
          _tmpIsBlocked = _tmp_1 != 0
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.h(_columnIndexOfFriendshipStatus)
          val _tmpNeedsTapSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsTapSync).toInt()
          _tmpNeedsTapSync = _tmp_2 != 0
          val _tmpIsPinned: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_3 != 0
          val _tmpNickname: String?
          if (_stmt.isNull(_columnIndexOfNickname)) {
            _tmpNickname = null
          } else {
            _tmpNickname = _stmt.h(_columnIndexOfNickname)
          }
          _item =
              Contact(_tmpId,_tmpDisplayName,_tmpSolanaAddress,_tmpPublicKeyBase64,_tmpX25519PublicKeyBase64,_tmpKyberPublicKeyBase64,_tmpTorOnionAddress,_tmpFriendRequestOnion,_tmpMessagingOnion,_tmpVoiceOnion,_tmpIpfsCid,_tmpContactPin,_tmpProfilePictureBase64,_tmpAddedTimestamp,_tmpLastContactTimestamp,_tmpTrustLevel,_tmpIsDistressContact,_tmpNotes,_tmpIsBlocked,_tmpFriendshipStatus,_tmpNeedsTapSync,_tmpIsPinned,_tmpNickname)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun updateContactNickname(contactId: Long, nickname: String?) {
    val _sql: String = "UPDATE contacts SET nickname = ? WHERE id = ?"
    return d1_2.U(__db, false, true) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        if (nickname == null) {
          _stmt.f(_argIndex)
        } else {
          _stmt.g(_argIndex, nickname)
        }
        _argIndex = 2
        _stmt.d(_argIndex, contactId)
        _stmt.i()
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun updateContactDisplayName(contactId: Long, displayName: String) {
    val _sql: String = "UPDATE contacts SET displayName = ? WHERE id = ?"
    return d1_2.U(__db, false, true) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.g(_argIndex, displayName)
        _argIndex = 2
        _stmt.d(_argIndex, contactId)
        _stmt.i()
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun updateContactPhoto(contactId: Long, photoBase64: String?) {
    val _sql: String = "UPDATE contacts SET profilePictureBase64 = ? WHERE id = ?"
    return d1_2.U(__db, false, true) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        if (photoBase64 == null) {
          _stmt.f(_argIndex)
        } else {
          _stmt.g(_argIndex, photoBase64)
        }
        _argIndex = 2
        _stmt.d(_argIndex, contactId)
        _stmt.i()
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun updateTrustLevel(contactId: Long, trustLevel: Int) {
    val _sql: String = "UPDATE contacts SET trustLevel = ? WHERE id = ?"
    return d1_2.U(__db, false, true) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.d(_argIndex, trustLevel.toLong())
        _argIndex = 2
        _stmt.d(_argIndex, contactId)
        _stmt.i()
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun updateDistressContactStatus(contactId: Long, isDistressContact: Boolean) {
    val _sql: String = "UPDATE contacts SET isDistressContact = ? WHERE id = ?"
    return d1_2.U(__db, false, true) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (isDistressContact) 1 else 0
        _stmt.d(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.d(_argIndex, contactId)
        _stmt.i()
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun updateBlockedStatus(contactId: Long, isBlocked: Boolean) {
    val _sql: String = "UPDATE contacts SET isBlocked = ? WHERE id = ?"
    return d1_2.U(__db, false, true) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (isBlocked) 1 else 0
        _stmt.d(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.d(_argIndex, contactId)
        _stmt.i()
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun updateLastContactTime(contactId: Long, timestamp: Long) {
    val _sql: String = "UPDATE contacts SET lastContactTimestamp = ? WHERE id = ?"
    return d1_2.U(__db, false, true) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.d(_argIndex, timestamp)
        _argIndex = 2
        _stmt.d(_argIndex, contactId)
        _stmt.i()
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun setPinned(contactId: Long, isPinned: Boolean) {
    val _sql: String = "UPDATE contacts SET isPinned = ? WHERE id = ?"
    return d1_2.U(__db, false, true) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (isPinned) 1 else 0
        _stmt.d(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.d(_argIndex, contactId)
        _stmt.i()
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun getPinnedContacts(): List<Contact> {
    val _sql: String =
        "SELECT * FROM contacts WHERE isPinned = 1 ORDER BY displayName ASC"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        val _columnIndexOfId: Int = a_2.p(_stmt, "id")
        val _columnIndexOfDisplayName: Int = a_2.p(_stmt, "displayName")
        val _columnIndexOfSolanaAddress: Int = a_2.p(_stmt, "solanaAddress")
        val _columnIndexOfPublicKeyBase64: Int = a_2.p(_stmt, "publicKeyBase64")
        val _columnIndexOfX25519PublicKeyBase64: Int = a_2.p(_stmt, "x25519PublicKeyBase64")
        val _columnIndexOfKyberPublicKeyBase64: Int = a_2.p(_stmt, "kyberPublicKeyBase64")
        val _columnIndexOfTorOnionAddress: Int = a_2.p(_stmt, "torOnionAddress")
        val _columnIndexOfFriendRequestOnion: Int = a_2.p(_stmt, "friendRequestOnion")
        val _columnIndexOfMessagingOnion: Int = a_2.p(_stmt, "messagingOnion")
        val _columnIndexOfVoiceOnion: Int = a_2.p(_stmt, "voiceOnion")
        val _columnIndexOfIpfsCid: Int = a_2.p(_stmt, "ipfsCid")
        val _columnIndexOfContactPin: Int = a_2.p(_stmt, "contactPin")
        val _columnIndexOfProfilePictureBase64: Int = a_2.p(_stmt, "profilePictureBase64")
        val _columnIndexOfAddedTimestamp: Int = a_2.p(_stmt, "addedTimestamp")
        val _columnIndexOfLastContactTimestamp: Int = a_2.p(_stmt, "lastContactTimestamp")
        val _columnIndexOfTrustLevel: Int = a_2.p(_stmt, "trustLevel")
        val _columnIndexOfIsDistressContact: Int = a_2.p(_stmt, "isDistressContact")
        val _columnIndexOfNotes: Int = a_2.p(_stmt, "notes")
        val _columnIndexOfIsBlocked: Int = a_2.p(_stmt, "isBlocked")
        val _columnIndexOfFriendshipStatus: Int = a_2.p(_stmt, "friendshipStatus")
        val _columnIndexOfNeedsTapSync: Int = a_2.p(_stmt, "needsTapSync")
        val _columnIndexOfIsPinned: Int = a_2.p(_stmt, "isPinned")
        val _columnIndexOfNickname: Int = a_2.p(_stmt, "nickname")
        val _result: MutableList<Contact> = mutableListOf()
        while (_stmt.i()) {
          val _item: Contact
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.h(_columnIndexOfDisplayName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.h(_columnIndexOfSolanaAddress)
          val _tmpPublicKeyBase64: String
          _tmpPublicKeyBase64 = _stmt.h(_columnIndexOfPublicKeyBase64)
          val _tmpX25519PublicKeyBase64: String
          _tmpX25519PublicKeyBase64 = _stmt.h(_columnIndexOfX25519PublicKeyBase64)
          val _tmpKyberPublicKeyBase64: String?
          if (_stmt.isNull(_columnIndexOfKyberPublicKeyBase64)) {
            _tmpKyberPublicKeyBase64 = null
          } else {
            _tmpKyberPublicKeyBase64 = _stmt.h(_columnIndexOfKyberPublicKeyBase64)
          }
          val _tmpTorOnionAddress: String?
          if (_stmt.isNull(_columnIndexOfTorOnionAddress)) {
            _tmpTorOnionAddress = null
          } else {
            _tmpTorOnionAddress = _stmt.h(_columnIndexOfTorOnionAddress)
          }
          val _tmpFriendRequestOnion: String
          _tmpFriendRequestOnion = _stmt.h(_columnIndexOfFriendRequestOnion)
          val _tmpMessagingOnion: String?
          if (_stmt.isNull(_columnIndexOfMessagingOnion)) {
            _tmpMessagingOnion = null
          } else {
            _tmpMessagingOnion = _stmt.h(_columnIndexOfMessagingOnion)
          }
          val _tmpVoiceOnion: String?
          if (_stmt.isNull(_columnIndexOfVoiceOnion)) {
            _tmpVoiceOnion = null
          } else {
            _tmpVoiceOnion = _stmt.h(_columnIndexOfVoiceOnion)
          }
          val _tmpIpfsCid: String?
          if (_stmt.isNull(_columnIndexOfIpfsCid)) {
            _tmpIpfsCid = null
          } else {
            _tmpIpfsCid = _stmt.h(_columnIndexOfIpfsCid)
          }
          val _tmpContactPin: String?
          if (_stmt.isNull(_columnIndexOfContactPin)) {
            _tmpContactPin = null
          } else {
            _tmpContactPin = _stmt.h(_columnIndexOfContactPin)
          }
          val _tmpProfilePictureBase64: String?
          if (_stmt.isNull(_columnIndexOfProfilePictureBase64)) {
            _tmpProfilePictureBase64 = null
          } else {
            _tmpProfilePictureBase64 = _stmt.h(_columnIndexOfProfilePictureBase64)
          }
          val _tmpAddedTimestamp: Long
          _tmpAddedTimestamp = _stmt.getLong(_columnIndexOfAddedTimestamp)
          val _tmpLastContactTimestamp: Long
          _tmpLastContactTimestamp = _stmt.getLong(_columnIndexOfLastContactTimestamp)
          val _tmpTrustLevel: Int
          _tmpTrustLevel = _stmt.getLong(_columnIndexOfTrustLevel).toInt()
          val _tmpIsDistressContact: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDistressContact).toInt()
          _tmpIsDistressContact = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.h(_columnIndexOfNotes)
          }
          val _tmpIsBlocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
          _tmpIsBlocked = _tmp_1 != 0
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.h(_columnIndexOfFriendshipStatus)
          val _tmpNeedsTapSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsTapSync).toInt()
          _tmpNeedsTapSync = _tmp_2 != 0
          val _tmpIsPinned: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_3 != 0
          val _tmpNickname: String?
          if (_stmt.isNull(_columnIndexOfNickname)) {
            _tmpNickname = null
          } else {
            _tmpNickname = _stmt.h(_columnIndexOfNickname)
          }
          _item =
              Contact(_tmpId,_tmpDisplayName,_tmpSolanaAddress,_tmpPublicKeyBase64,_tmpX25519PublicKeyBase64,_tmpKyberPublicKeyBase64,_tmpTorOnionAddress,_tmpFriendRequestOnion,_tmpMessagingOnion,_tmpVoiceOnion,_tmpIpfsCid,_tmpContactPin,_tmpProfilePictureBase64,_tmpAddedTimestamp,_tmpLastContactTimestamp,_tmpTrustLevel,_tmpIsDistressContact,_tmpNotes,_tmpIsBlocked,_tmpFriendshipStatus,_tmpNeedsTapSync,_tmpIsPinned,_tmpNickname)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun getDistressContacts(): List<Contact> {
    val _sql: String =
        "SELECT * FROM contacts WHERE isDistressContact = 1 ORDER BY displayName ASC"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        val _columnIndexOfId: Int = a_2.p(_stmt, "id")
        val _columnIndexOfDisplayName: Int = a_2.p(_stmt, "displayName")
        val _columnIndexOfSolanaAddress: Int = a_2.p(_stmt, "solanaAddress")
        val _columnIndexOfPublicKeyBase64: Int = a_2.p(_stmt, "publicKeyBase64")
        val _columnIndexOfX25519PublicKeyBase64: Int = a_2.p(_stmt, "x25519PublicKeyBase64")
        val _columnIndexOfKyberPublicKeyBase64: Int = a_2.p(_stmt, "kyberPublicKeyBase64")
        val _columnIndexOfTorOnionAddress: Int = a_2.p(_stmt, "torOnionAddress")
        val _columnIndexOfFriendRequestOnion: Int = a_2.p(_stmt, "friendRequestOnion")
        val _columnIndexOfMessagingOnion: Int = a_2.p(_stmt, "messagingOnion")
        val _columnIndexOfVoiceOnion: Int = a_2.p(_stmt, "voiceOnion")
        val _columnIndexOfIpfsCid: Int = a_2.p(_stmt, "ipfsCid")
        val _columnIndexOfContactPin: Int = a_2.p(_stmt, "contactPin")
        val _columnIndexOfProfilePictureBase64: Int = a_2.p(_stmt, "profilePictureBase64")
        val _columnIndexOfAddedTimestamp: Int = a_2.p(_stmt, "addedTimestamp")
        val _columnIndexOfLastContactTimestamp: Int = a_2.p(_stmt, "lastContactTimestamp")
        val _columnIndexOfTrustLevel: Int = a_2.p(_stmt, "trustLevel")
        val _columnIndexOfIsDistressContact: Int = a_2.p(_stmt, "isDistressContact")
        val _columnIndexOfNotes: Int = a_2.p(_stmt, "notes")
        val _columnIndexOfIsBlocked: Int = a_2.p(_stmt, "isBlocked")
        val _columnIndexOfFriendshipStatus: Int = a_2.p(_stmt, "friendshipStatus")
        val _columnIndexOfNeedsTapSync: Int = a_2.p(_stmt, "needsTapSync")
        val _columnIndexOfIsPinned: Int = a_2.p(_stmt, "isPinned")
        val _columnIndexOfNickname: Int = a_2.p(_stmt, "nickname")
        val _result: MutableList<Contact> = mutableListOf()
        while (_stmt.i()) {
          val _item: Contact
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.h(_columnIndexOfDisplayName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.h(_columnIndexOfSolanaAddress)
          val _tmpPublicKeyBase64: String
          _tmpPublicKeyBase64 = _stmt.h(_columnIndexOfPublicKeyBase64)
          val _tmpX25519PublicKeyBase64: String
          _tmpX25519PublicKeyBase64 = _stmt.h(_columnIndexOfX25519PublicKeyBase64)
          val _tmpKyberPublicKeyBase64: String?
          if (_stmt.isNull(_columnIndexOfKyberPublicKeyBase64)) {
            _tmpKyberPublicKeyBase64 = null
          } else {
            _tmpKyberPublicKeyBase64 = _stmt.h(_columnIndexOfKyberPublicKeyBase64)
          }
          val _tmpTorOnionAddress: String?
          if (_stmt.isNull(_columnIndexOfTorOnionAddress)) {
            _tmpTorOnionAddress = null
          } else {
            _tmpTorOnionAddress = _stmt.h(_columnIndexOfTorOnionAddress)
          }
          val _tmpFriendRequestOnion: String
          _tmpFriendRequestOnion = _stmt.h(_columnIndexOfFriendRequestOnion)
          val _tmpMessagingOnion: String?
          if (_stmt.isNull(_columnIndexOfMessagingOnion)) {
            _tmpMessagingOnion = null
          } else {
            _tmpMessagingOnion = _stmt.h(_columnIndexOfMessagingOnion)
          }
          val _tmpVoiceOnion: String?
          if (_stmt.isNull(_columnIndexOfVoiceOnion)) {
            _tmpVoiceOnion = null
          } else {
            _tmpVoiceOnion = _stmt.h(_columnIndexOfVoiceOnion)
          }
          val _tmpIpfsCid: String?
          if (_stmt.isNull(_columnIndexOfIpfsCid)) {
            _tmpIpfsCid = null
          } else {
            _tmpIpfsCid = _stmt.h(_columnIndexOfIpfsCid)
          }
          val _tmpContactPin: String?
          if (_stmt.isNull(_columnIndexOfContactPin)) {
            _tmpContactPin = null
          } else {
            _tmpContactPin = _stmt.h(_columnIndexOfContactPin)
          }
          val _tmpProfilePictureBase64: String?
          if (_stmt.isNull(_columnIndexOfProfilePictureBase64)) {
            _tmpProfilePictureBase64 = null
          } else {
            _tmpProfilePictureBase64 = _stmt.h(_columnIndexOfProfilePictureBase64)
          }
          val _tmpAddedTimestamp: Long
          _tmpAddedTimestamp = _stmt.getLong(_columnIndexOfAddedTimestamp)
          val _tmpLastContactTimestamp: Long
          _tmpLastContactTimestamp = _stmt.getLong(_columnIndexOfLastContactTimestamp)
          val _tmpTrustLevel: Int
          _tmpTrustLevel = _stmt.getLong(_columnIndexOfTrustLevel).toInt()
          val _tmpIsDistressContact: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDistressContact).toInt()
          _tmpIsDistressContact = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.h(_columnIndexOfNotes)
          }
          val _tmpIsBlocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
          _tmpIsBlocked = _tmp_1 != 0
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.h(_columnIndexOfFriendshipStatus)
          val _tmpNeedsTapSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsTapSync).toInt()
          _tmpNeedsTapSync = _tmp_2 != 0
          val _tmpIsPinned: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_3 != 0
          val _tmpNickname: String?
          if (_stmt.isNull(_columnIndexOfNickname)) {
            _tmpNickname = null
          } else {
            _tmpNickname = _stmt.h(_columnIndexOfNickname)
          }
          _item =
              Contact(_tmpId,_tmpDisplayName,_tmpSolanaAddress,_tmpPublicKeyBase64,_tmpX25519PublicKeyBase64,_tmpKyberPublicKeyBase64,_tmpTorOnionAddress,_tmpFriendRequestOnion,_tmpMessagingOnion,_tmpVoiceOnion,_tmpIpfsCid,_tmpContactPin,_tmpProfilePictureBase64,_tmpAddedTimestamp,_tmpLastContactTimestamp,_tmpTrustLevel,_tmpIsDistressContact,_tmpNotes,_tmpIsBlocked,_tmpFriendshipStatus,_tmpNeedsTapSync,_tmpIsPinned,_tmpNickname)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun getContactCount(): Int {
    val _sql: String =
        "SELECT COUNT(*) FROM contacts"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        val _result: Int
        if (_stmt.i()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun contactExists(solanaAddress: String): Boolean {
    val _sql: String =
        "SELECT EXISTS(SELECT 1 FROM contacts WHERE solanaAddress = ?)"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.g(_argIndex, solanaAddress)
        val _result: Boolean
        if (_stmt.i()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun deleteAllContacts() {
    val _sql: String = "DELETE FROM contacts"
    return d1_2.U(__db, false, true) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        _stmt.i()
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun searchContacts(query: String): List<Contact> {
    val _sql: String =
        "SELECT * FROM contacts WHERE displayName LIKE '%' || ? || '%' OR nickname LIKE '%' || ? || '%' ORDER BY displayName ASC"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.g(_argIndex, query)
        _argIndex = 2
        _stmt.g(_argIndex, query)
        val _columnIndexOfId: Int = a_2.p(_stmt, "id")
        val _columnIndexOfDisplayName: Int = a_2.p(_stmt, "displayName")
        val _columnIndexOfSolanaAddress: Int = a_2.p(_stmt, "solanaAddress")
        val _columnIndexOfPublicKeyBase64: Int = a_2.p(_stmt, "publicKeyBase64")
        val _columnIndexOfX25519PublicKeyBase64: Int = a_2.p(_stmt, "x25519PublicKeyBase64")
        val _columnIndexOfKyberPublicKeyBase64: Int = a_2.p(_stmt, "kyberPublicKeyBase64")
        val _columnIndexOfTorOnionAddress: Int = a_2.p(_stmt, "torOnionAddress")
        val _columnIndexOfFriendRequestOnion: Int = a_2.p(_stmt, "friendRequestOnion")
        val _columnIndexOfMessagingOnion: Int = a_2.p(_stmt, "messagingOnion")
        val _columnIndexOfVoiceOnion: Int = a_2.p(_stmt, "voiceOnion")
        val _columnIndexOfIpfsCid: Int = a_2.p(_stmt, "ipfsCid")
        val _columnIndexOfContactPin: Int = a_2.p(_stmt, "contactPin")
        val _columnIndexOfProfilePictureBase64: Int = a_2.p(_stmt, "profilePictureBase64")
        val _columnIndexOfAddedTimestamp: Int = a_2.p(_stmt, "addedTimestamp")
        val _columnIndexOfLastContactTimestamp: Int = a_2.p(_stmt, "lastContactTimestamp")
        val _columnIndexOfTrustLevel: Int = a_2.p(_stmt, "trustLevel")
        val _columnIndexOfIsDistressContact: Int = a_2.p(_stmt, "isDistressContact")
        val _columnIndexOfNotes: Int = a_2.p(_stmt, "notes")
        val _columnIndexOfIsBlocked: Int = a_2.p(_stmt, "isBlocked")
        val _columnIndexOfFriendshipStatus: Int = a_2.p(_stmt, "friendshipStatus")
        val _columnIndexOfNeedsTapSync: Int = a_2.p(_stmt, "needsTapSync")
        val _columnIndexOfIsPinned: Int = a_2.p(_stmt, "isPinned")
        val _columnIndexOfNickname: Int = a_2.p(_stmt, "nickname")
        val _result: MutableList<Contact> = mutableListOf()
        while (_stmt.i()) {
          val _item: Contact
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.h(_columnIndexOfDisplayName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.h(_columnIndexOfSolanaAddress)
          val _tmpPublicKeyBase64: String
          _tmpPublicKeyBase64 = _stmt.h(_columnIndexOfPublicKeyBase64)
          val _tmpX25519PublicKeyBase64: String
          _tmpX25519PublicKeyBase64 = _stmt.h(_columnIndexOfX25519PublicKeyBase64)
          val _tmpKyberPublicKeyBase64: String?
          if (_stmt.isNull(_columnIndexOfKyberPublicKeyBase64)) {
            _tmpKyberPublicKeyBase64 = null
          } else {
            _tmpKyberPublicKeyBase64 = _stmt.h(_columnIndexOfKyberPublicKeyBase64)
          }
          val _tmpTorOnionAddress: String?
          if (_stmt.isNull(_columnIndexOfTorOnionAddress)) {
            _tmpTorOnionAddress = null
          } else {
            _tmpTorOnionAddress = _stmt.h(_columnIndexOfTorOnionAddress)
          }
          val _tmpFriendRequestOnion: String
          _tmpFriendRequestOnion = _stmt.h(_columnIndexOfFriendRequestOnion)
          val _tmpMessagingOnion: String?
          if (_stmt.isNull(_columnIndexOfMessagingOnion)) {
            _tmpMessagingOnion = null
          } else {
            _tmpMessagingOnion = _stmt.h(_columnIndexOfMessagingOnion)
          }
          val _tmpVoiceOnion: String?
          if (_stmt.isNull(_columnIndexOfVoiceOnion)) {
            _tmpVoiceOnion = null
          } else {
            _tmpVoiceOnion = _stmt.h(_columnIndexOfVoiceOnion)
          }
          val _tmpIpfsCid: String?
          if (_stmt.isNull(_columnIndexOfIpfsCid)) {
            _tmpIpfsCid = null
          } else {
            _tmpIpfsCid = _stmt.h(_columnIndexOfIpfsCid)
          }
          val _tmpContactPin: String?
          if (_stmt.isNull(_columnIndexOfContactPin)) {
            _tmpContactPin = null
          } else {
            _tmpContactPin = _stmt.h(_columnIndexOfContactPin)
          }
          val _tmpProfilePictureBase64: String?
          if (_stmt.isNull(_columnIndexOfProfilePictureBase64)) {
            _tmpProfilePictureBase64 = null
          } else {
            _tmpProfilePictureBase64 = _stmt.h(_columnIndexOfProfilePictureBase64)
          }
          val _tmpAddedTimestamp: Long
          _tmpAddedTimestamp = _stmt.getLong(_columnIndexOfAddedTimestamp)
          val _tmpLastContactTimestamp: Long
          _tmpLastContactTimestamp = _stmt.getLong(_columnIndexOfLastContactTimestamp)
          val _tmpTrustLevel: Int
          _tmpTrustLevel = _stmt.getLong(_columnIndexOfTrustLevel).toInt()
          val _tmpIsDistressContact: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDistressContact).toInt()
          _tmpIsDistressContact = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.h(_columnIndexOfNotes)
          }
          val _tmpIsBlocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
          _tmpIsBlocked = _tmp_1 != 0
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.h(_columnIndexOfFriendshipStatus)
          val _tmpNeedsTapSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsTapSync).toInt()
          _tmpNeedsTapSync = _tmp_2 != 0
          val _tmpIsPinned: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_3 != 0
          val _tmpNickname: String?
          if (_stmt.isNull(_columnIndexOfNickname)) {
            _tmpNickname = null
          } else {
            _tmpNickname = _stmt.h(_columnIndexOfNickname)
          }
          _item =
              Contact(_tmpId,_tmpDisplayName,_tmpSolanaAddress,_tmpPublicKeyBase64,_tmpX25519PublicKeyBase64,_tmpKyberPublicKeyBase64,_tmpTorOnionAddress,_tmpFriendRequestOnion,_tmpMessagingOnion,_tmpVoiceOnion,_tmpIpfsCid,_tmpContactPin,_tmpProfilePictureBase64,_tmpAddedTimestamp,_tmpLastContactTimestamp,_tmpTrustLevel,_tmpIsDistressContact,_tmpNotes,_tmpIsBlocked,_tmpFriendshipStatus,_tmpNeedsTapSync,_tmpIsPinned,_tmpNickname)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun getContactsByIds(ids: List<Long>): List<Contact> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM contacts WHERE id IN (")
    val _inputSize: Int = ids.size
    for (i in 0 until _inputSize) {
      _stringBuilder.append("?")
      if (i < _inputSize - 1) {
        _stringBuilder.append(",")
      }
    }
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in ids) {
          _stmt.d(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = a_2.p(_stmt, "id")
        val _columnIndexOfDisplayName: Int = a_2.p(_stmt, "displayName")
        val _columnIndexOfSolanaAddress: Int = a_2.p(_stmt, "solanaAddress")
        val _columnIndexOfPublicKeyBase64: Int = a_2.p(_stmt, "publicKeyBase64")
        val _columnIndexOfX25519PublicKeyBase64: Int = a_2.p(_stmt, "x25519PublicKeyBase64")
        val _columnIndexOfKyberPublicKeyBase64: Int = a_2.p(_stmt, "kyberPublicKeyBase64")
        val _columnIndexOfTorOnionAddress: Int = a_2.p(_stmt, "torOnionAddress")
        val _columnIndexOfFriendRequestOnion: Int = a_2.p(_stmt, "friendRequestOnion")
        val _columnIndexOfMessagingOnion: Int = a_2.p(_stmt, "messagingOnion")
        val _columnIndexOfVoiceOnion: Int = a_2.p(_stmt, "voiceOnion")
        val _columnIndexOfIpfsCid: Int = a_2.p(_stmt, "ipfsCid")
        val _columnIndexOfContactPin: Int = a_2.p(_stmt, "contactPin")
        val _columnIndexOfProfilePictureBase64: Int = a_2.p(_stmt, "profilePictureBase64")
        val _columnIndexOfAddedTimestamp: Int = a_2.p(_stmt, "addedTimestamp")
        val _columnIndexOfLastContactTimestamp: Int = a_2.p(_stmt, "lastContactTimestamp")
        val _columnIndexOfTrustLevel: Int = a_2.p(_stmt, "trustLevel")
        val _columnIndexOfIsDistressContact: Int = a_2.p(_stmt, "isDistressContact")
        val _columnIndexOfNotes: Int = a_2.p(_stmt, "notes")
        val _columnIndexOfIsBlocked: Int = a_2.p(_stmt, "isBlocked")
        val _columnIndexOfFriendshipStatus: Int = a_2.p(_stmt, "friendshipStatus")
        val _columnIndexOfNeedsTapSync: Int = a_2.p(_stmt, "needsTapSync")
        val _columnIndexOfIsPinned: Int = a_2.p(_stmt, "isPinned")
        val _columnIndexOfNickname: Int = a_2.p(_stmt, "nickname")
        val _result: MutableList<Contact> = mutableListOf()
        while (_stmt.i()) {
          val _item_1: Contact
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.h(_columnIndexOfDisplayName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.h(_columnIndexOfSolanaAddress)
          val _tmpPublicKeyBase64: String
          _tmpPublicKeyBase64 = _stmt.h(_columnIndexOfPublicKeyBase64)
          val _tmpX25519PublicKeyBase64: String
          _tmpX25519PublicKeyBase64 = _stmt.h(_columnIndexOfX25519PublicKeyBase64)
          val _tmpKyberPublicKeyBase64: String?
          if (_stmt.isNull(_columnIndexOfKyberPublicKeyBase64)) {
            _tmpKyberPublicKeyBase64 = null
          } else {
            _tmpKyberPublicKeyBase64 = _stmt.h(_columnIndexOfKyberPublicKeyBase64)
          }
          val _tmpTorOnionAddress: String?
          if (_stmt.isNull(_columnIndexOfTorOnionAddress)) {
            _tmpTorOnionAddress = null
          } else {
            _tmpTorOnionAddress = _stmt.h(_columnIndexOfTorOnionAddress)
          }
          val _tmpFriendRequestOnion: String
          _tmpFriendRequestOnion = _stmt.h(_columnIndexOfFriendRequestOnion)
          val _tmpMessagingOnion: String?
          if (_stmt.isNull(_columnIndexOfMessagingOnion)) {
            _tmpMessagingOnion = null
          } else {
            _tmpMessagingOnion = _stmt.h(_columnIndexOfMessagingOnion)
          }
          val _tmpVoiceOnion: String?
          if (_stmt.isNull(_columnIndexOfVoiceOnion)) {
            _tmpVoiceOnion = null
          } else {
            _tmpVoiceOnion = _stmt.h(_columnIndexOfVoiceOnion)
          }
          val _tmpIpfsCid: String?
          if (_stmt.isNull(_columnIndexOfIpfsCid)) {
            _tmpIpfsCid = null
          } else {
            _tmpIpfsCid = _stmt.h(_columnIndexOfIpfsCid)
          }
          val _tmpContactPin: String?
          if (_stmt.isNull(_columnIndexOfContactPin)) {
            _tmpContactPin = null
          } else {
            _tmpContactPin = _stmt.h(_columnIndexOfContactPin)
          }
          val _tmpProfilePictureBase64: String?
          if (_stmt.isNull(_columnIndexOfProfilePictureBase64)) {
            _tmpProfilePictureBase64 = null
          } else {
            _tmpProfilePictureBase64 = _stmt.h(_columnIndexOfProfilePictureBase64)
          }
          val _tmpAddedTimestamp: Long
          _tmpAddedTimestamp = _stmt.getLong(_columnIndexOfAddedTimestamp)
          val _tmpLastContactTimestamp: Long
          _tmpLastContactTimestamp = _stmt.getLong(_columnIndexOfLastContactTimestamp)
          val _tmpTrustLevel: Int
          _tmpTrustLevel = _stmt.getLong(_columnIndexOfTrustLevel).toInt()
          val _tmpIsDistressContact: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDistressContact).toInt()
          _tmpIsDistressContact = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.h(_columnIndexOfNotes)
          }
          val _tmpIsBlocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
          _tmpIsBlocked = _tmp_1 != 0
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.h(_columnIndexOfFriendshipStatus)
          val _tmpNeedsTapSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsTapSync).toInt()
          _tmpNeedsTapSync = _tmp_2 != 0
          val _tmpIsPinned: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_3 != 0
          val _tmpNickname: String?
          if (_stmt.isNull(_columnIndexOfNickname)) {
            _tmpNickname = null
          } else {
            _tmpNickname = _stmt.h(_columnIndexOfNickname)
          }
          _item_1 =
              Contact(_tmpId,_tmpDisplayName,_tmpSolanaAddress,_tmpPublicKeyBase64,_tmpX25519PublicKeyBase64,_tmpKyberPublicKeyBase64,_tmpTorOnionAddress,_tmpFriendRequestOnion,_tmpMessagingOnion,_tmpVoiceOnion,_tmpIpfsCid,_tmpContactPin,_tmpProfilePictureBase64,_tmpAddedTimestamp,_tmpLastContactTimestamp,_tmpTrustLevel,_tmpIsDistressContact,_tmpNotes,_tmpIsBlocked,_tmpFriendshipStatus,_tmpNeedsTapSync,_tmpIsPinned,_tmpNickname)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun getContactsNeedingTapSync(): List<Contact> {
    val _sql: String =
        "SELECT * FROM contacts WHERE needsTapSync = 1 AND isBlocked = 0"
    return d1_2.U(__db, true, false) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        val _columnIndexOfId: Int = a_2.p(_stmt, "id")
        val _columnIndexOfDisplayName: Int = a_2.p(_stmt, "displayName")
        val _columnIndexOfSolanaAddress: Int = a_2.p(_stmt, "solanaAddress")
        val _columnIndexOfPublicKeyBase64: Int = a_2.p(_stmt, "publicKeyBase64")
        val _columnIndexOfX25519PublicKeyBase64: Int = a_2.p(_stmt, "x25519PublicKeyBase64")
        val _columnIndexOfKyberPublicKeyBase64: Int = a_2.p(_stmt, "kyberPublicKeyBase64")
        val _columnIndexOfTorOnionAddress: Int = a_2.p(_stmt, "torOnionAddress")
        val _columnIndexOfFriendRequestOnion: Int = a_2.p(_stmt, "friendRequestOnion")
        val _columnIndexOfMessagingOnion: Int = a_2.p(_stmt, "messagingOnion")
        val _columnIndexOfVoiceOnion: Int = a_2.p(_stmt, "voiceOnion")
        val _columnIndexOfIpfsCid: Int = a_2.p(_stmt, "ipfsCid")
        val _columnIndexOfContactPin: Int = a_2.p(_stmt, "contactPin")
        val _columnIndexOfProfilePictureBase64: Int = a_2.p(_stmt, "profilePictureBase64")
        val _columnIndexOfAddedTimestamp: Int = a_2.p(_stmt, "addedTimestamp")
        val _columnIndexOfLastContactTimestamp: Int = a_2.p(_stmt, "lastContactTimestamp")
        val _columnIndexOfTrustLevel: Int = a_2.p(_stmt, "trustLevel")
        val _columnIndexOfIsDistressContact: Int = a_2.p(_stmt, "isDistressContact")
        val _columnIndexOfNotes: Int = a_2.p(_stmt, "notes")
        val _columnIndexOfIsBlocked: Int = a_2.p(_stmt, "isBlocked")
        val _columnIndexOfFriendshipStatus: Int = a_2.p(_stmt, "friendshipStatus")
        val _columnIndexOfNeedsTapSync: Int = a_2.p(_stmt, "needsTapSync")
        val _columnIndexOfIsPinned: Int = a_2.p(_stmt, "isPinned")
        val _columnIndexOfNickname: Int = a_2.p(_stmt, "nickname")
        val _result: MutableList<Contact> = mutableListOf()
        while (_stmt.i()) {
          val _item: Contact
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.h(_columnIndexOfDisplayName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.h(_columnIndexOfSolanaAddress)
          val _tmpPublicKeyBase64: String
          _tmpPublicKeyBase64 = _stmt.h(_columnIndexOfPublicKeyBase64)
          val _tmpX25519PublicKeyBase64: String
          _tmpX25519PublicKeyBase64 = _stmt.h(_columnIndexOfX25519PublicKeyBase64)
          val _tmpKyberPublicKeyBase64: String?
          if (_stmt.isNull(_columnIndexOfKyberPublicKeyBase64)) {
            _tmpKyberPublicKeyBase64 = null
          } else {
            _tmpKyberPublicKeyBase64 = _stmt.h(_columnIndexOfKyberPublicKeyBase64)
          }
          val _tmpTorOnionAddress: String?
          if (_stmt.isNull(_columnIndexOfTorOnionAddress)) {
            _tmpTorOnionAddress = null
          } else {
            _tmpTorOnionAddress = _stmt.h(_columnIndexOfTorOnionAddress)
          }
          val _tmpFriendRequestOnion: String
          _tmpFriendRequestOnion = _stmt.h(_columnIndexOfFriendRequestOnion)
          val _tmpMessagingOnion: String?
          if (_stmt.isNull(_columnIndexOfMessagingOnion)) {
            _tmpMessagingOnion = null
          } else {
            _tmpMessagingOnion = _stmt.h(_columnIndexOfMessagingOnion)
          }
          val _tmpVoiceOnion: String?
          if (_stmt.isNull(_columnIndexOfVoiceOnion)) {
            _tmpVoiceOnion = null
          } else {
            _tmpVoiceOnion = _stmt.h(_columnIndexOfVoiceOnion)
          }
          val _tmpIpfsCid: String?
          if (_stmt.isNull(_columnIndexOfIpfsCid)) {
            _tmpIpfsCid = null
          } else {
            _tmpIpfsCid = _stmt.h(_columnIndexOfIpfsCid)
          }
          val _tmpContactPin: String?
          if (_stmt.isNull(_columnIndexOfContactPin)) {
            _tmpContactPin = null
          } else {
            _tmpContactPin = _stmt.h(_columnIndexOfContactPin)
          }
          val _tmpProfilePictureBase64: String?
          if (_stmt.isNull(_columnIndexOfProfilePictureBase64)) {
            _tmpProfilePictureBase64 = null
          } else {
            _tmpProfilePictureBase64 = _stmt.h(_columnIndexOfProfilePictureBase64)
          }
          val _tmpAddedTimestamp: Long
          _tmpAddedTimestamp = _stmt.getLong(_columnIndexOfAddedTimestamp)
          val _tmpLastContactTimestamp: Long
          _tmpLastContactTimestamp = _stmt.getLong(_columnIndexOfLastContactTimestamp)
          val _tmpTrustLevel: Int
          _tmpTrustLevel = _stmt.getLong(_columnIndexOfTrustLevel).toInt()
          val _tmpIsDistressContact: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDistressContact).toInt()
          _tmpIsDistressContact = _tmp != 0
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.h(_columnIndexOfNotes)
          }
          val _tmpIsBlocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBlocked).toInt()
          _tmpIsBlocked = _tmp_1 != 0
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.h(_columnIndexOfFriendshipStatus)
          val _tmpNeedsTapSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNeedsTapSync).toInt()
          _tmpNeedsTapSync = _tmp_2 != 0
          val _tmpIsPinned: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_3 != 0
          val _tmpNickname: String?
          if (_stmt.isNull(_columnIndexOfNickname)) {
            _tmpNickname = null
          } else {
            _tmpNickname = _stmt.h(_columnIndexOfNickname)
          }
          _item =
              Contact(_tmpId,_tmpDisplayName,_tmpSolanaAddress,_tmpPublicKeyBase64,_tmpX25519PublicKeyBase64,_tmpKyberPublicKeyBase64,_tmpTorOnionAddress,_tmpFriendRequestOnion,_tmpMessagingOnion,_tmpVoiceOnion,_tmpIpfsCid,_tmpContactPin,_tmpProfilePictureBase64,_tmpAddedTimestamp,_tmpLastContactTimestamp,_tmpTrustLevel,_tmpIsDistressContact,_tmpNotes,_tmpIsBlocked,_tmpFriendshipStatus,_tmpNeedsTapSync,_tmpIsPinned,_tmpNickname)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun markTapSent(contactId: Long) {
    val _sql: String = "UPDATE contacts SET needsTapSync = 0 WHERE id = ?"
    return d1_2.U(__db, false, true) { _connection ->
      val _stmt: c_2 = _connection.c(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.d(_argIndex, contactId)
        _stmt.i()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /** Runs one statement with the ids bound in order. */
    @JvmStatic
    fun executeForList(sql: String, ids: List<*>, connection: h4.a_2): Any =
        connection.prepare(sql).use { statement ->
            ids.forEachIndexed { index, id -> statement.bindLong(index + 1, (id as Number).toLong()) }
            statement.step()
        }

    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
