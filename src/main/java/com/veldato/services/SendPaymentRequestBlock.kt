package com.veldato.services

import com.veldato.crypto.NLx402Manager
import com.veldato.database.entities.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Send a payment request via encrypted chat message.
 * Contains a raw x402 quote that the recipient can choose to fulfill.
 *
 * The message uses type "PAYMENT_REQUEST" and the JSON body contains the x402 quote.
 * The quote travels inside the end-to-end encrypted message payload.
 *
 * @param contactId The contact to request payment from
 * @param quote The x402 payment quote (amount, token)
 * @param onMessageSaved Optional callback for UI update after message is saved
 * @return Result with the PAYMENT_REQUEST message, or error
 */
internal suspend fun MessageService.sendPaymentRequestBlock(
    contactId: Long,
    quote: NLx402Manager.PaymentQuote,
    onMessageSaved: ((Message) -> Unit)? = null
) = withContext(Dispatchers.IO) { sendPaymentRequestAction(contactId, quote, onMessageSaved) }
