package com.veldato.database.dao

/**
 * Message keys kept for messages that arrive out of order. Nothing queries this table yet.
 */
interface SkippedMessageKeyDao
