package com.veldato.database.dao

import com.veldato.database.entities.VaultItem

/**
 * The items kept in the PIN vault.
 */
interface VaultItemDao {
    /** Every item, the newest first. */
    suspend fun getAll(): List<VaultItem>

    suspend fun insert(item: VaultItem)

    suspend fun deleteById(id: String)
}
