/*
 * Gives each entity class a second name ending in Entity. A typealias adds no new type, so both
 * names refer to the same class and can be mixed freely.
 */
package com.veldato.database.entities

// The names the @Database declaration lists stand for the entity classes.
typealias CallHistoryEntity = CallHistory
typealias CallQualityLogEntity = CallQualityLog
typealias ContactEntity = Contact
typealias ContactKeyChainEntity = ContactKeyChain
/**
 * This is the one alias whose stem differs from its class: CrdtOpEntity names CrdtOpLog.
 */
typealias CrdtOpEntity = CrdtOpLog
typealias GroupEntity = Group
typealias GroupPeerEntity = GroupPeer
typealias MessageEntity = Message
typealias MessageReactionEntity = MessageReaction
typealias PendingFriendRequestEntity = PendingFriendRequest
typealias PendingGroupApplyAckEntity = PendingGroupApplyAck
typealias PendingGroupDeliveryEntity = PendingGroupDelivery
typealias PendingPingEntity = PendingPing
typealias PendingProfilePhotoEntity = PendingProfilePhoto
typealias PingInboxEntity = PingInbox
typealias ReceivedIdEntity = ReceivedId
typealias SkippedMessageKeyEntity = SkippedMessageKey
typealias UsedSignatureEntity = UsedSignature
typealias VaultItemEntity = VaultItem
typealias WalletEntity = Wallet
