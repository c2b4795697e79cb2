/*
 * Declares wallet storage: whole-entity insert, update and delete, lookups by id or by address, a
 * main-wallet query, a count, a delete by id that returns an Int, and an update of the last-used
 * time.
 */
package com.veldato.database.dao

import com.veldato.database.entities.Wallet

/**
 * The user's wallets.
 */
interface WalletDao {
    suspend fun insertWallet(wallet: Wallet)

    suspend fun deleteWallet(wallet: Wallet)

    suspend fun updateWallet(wallet: Wallet)

    suspend fun getMainWallet(): Wallet?

    suspend fun getAllWallets(): List<Wallet>

    suspend fun getWalletById(walletId: String): Wallet?

    suspend fun getWalletByAddress(address: String): Wallet?

    suspend fun updateLastUsed(walletId: String, timestamp: Long)

    suspend fun getWalletCount(): Int

    suspend fun deleteWalletById(walletId: String): Int
}
