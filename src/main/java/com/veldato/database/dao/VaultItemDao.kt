package com.veldato.database.dao

/**
 * The items kept in the PIN vault. Nothing queries this table yet.
 */
interface VaultItemDao
