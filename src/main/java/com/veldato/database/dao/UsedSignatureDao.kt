package com.veldato.database.dao

/**
 * Payment signatures already accepted. Nothing queries this table yet.
 */
interface UsedSignatureDao
