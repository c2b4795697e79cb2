package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A Solana wallet; exactly one is the main wallet, made from the account's seed. */
@Entity(tableName = "wallets")
data class Wallet(
    @PrimaryKey
    val walletId: String,
    val name: String,
    val solanaAddress: String,
    val isMainWallet: Boolean,
    val createdAt: Long,
    val lastUsedAt: Long
)
