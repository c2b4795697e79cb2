/*
 * Moves the payment-confirmation send onto the IO dispatcher and hands it to
 * sendPaymentConfirmationInner, returning that function's Result unchanged.
 */
package com.veldato.services

import com.veldato.crypto.NLx402Manager
import com.veldato.database.entities.Message

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MessageService.sendPaymentConfirmationOuter(
    contactId: Long,
    originalQuote: NLx402Manager.PaymentQuote,
    txSignature: String,
    onMessageSaved: ((Message) -> Unit)? = null
): Result<Message> = withContext(Dispatchers.IO) {
    // Exceptions raised inside Inner are caught there and come back as Result.failure instead of
    // being thrown.
    sendPaymentConfirmationInner(
        contactId = contactId,
        originalQuote = originalQuote,
        txSignature = txSignature,
        onMessageSaved = onMessageSaved
    )
}
