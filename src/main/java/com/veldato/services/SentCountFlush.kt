package com.veldato.services

/**
 * Flushes the pending message queue.
 *
 * @return Number of messages sent, or 0 if the flush failed
 */
internal suspend fun TorService.sentCountFlush(source: String): Int {
  val messageService = com.veldato.services.MessageService(this@sentCountFlush)
  val result = messageService.flushNow(
    fromNetworkRestore = true,
    source = source
  )
  // A failed result maps to 0, so it looks the same as a flush that sent nothing.
  return result.getOrElse { 0 }
}
