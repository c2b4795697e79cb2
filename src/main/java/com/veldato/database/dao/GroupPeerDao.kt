/*
 * Declares group membership storage. Members are upserted singly or in batches, read or deleted
 * per group, and addressed within a group by pubkeyHex or X25519 hex. getGroupIdsForPeer works the
 * other way, mapping an onion address to group ids.
 */
package com.veldato.database.dao

import com.veldato.database.entities.GroupPeer

/**
 * The members of each group.
 */
interface GroupPeerDao {
    suspend fun upsertPeer(peer: GroupPeer)

    suspend fun upsertPeers(peers: List<GroupPeer>)

    suspend fun getPeersForGroup(groupId: String): List<GroupPeer>

    suspend fun deletePeersForGroup(groupId: String)

    suspend fun getGroupIdsForPeer(onionAddress: String): List<String>

    suspend fun deletePeer(groupId: String, pubkeyHex: String)

    suspend fun updateProfilePhoto(groupId: String, pubkeyHex: String, photoBase64: String?)

    suspend fun getByGroupAndPubkey(groupId: String, pubkeyHex: String): GroupPeer?

    suspend fun getByGroupAndX25519(groupId: String, x25519Hex: String): GroupPeer?
}
