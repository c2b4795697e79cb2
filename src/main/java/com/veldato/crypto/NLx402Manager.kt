package com.veldato.crypto

import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

/**
 * NLx402 payment requests: a quote names the amount (in the token's smallest units), the token,
 * the recipient address and a memo that ties the on-chain transfer to the quote. Quotes travel in
 * chat messages as their JSON.
 */
object NLx402Manager {

    data class PaymentQuote(
        val quoteId: String,
        val amount: Long,
        val token: String,
        val formattedAmount: String,
        val recipient: String,
        val memo: String,
        val description: String,
        val merchantName: String?,
        val expiresAt: Long,
        val rawJson: String,
    )

    sealed class VerificationResult {
        data class Success(val signature: String, val payer: String, val amount: Long) : VerificationResult()
        data class Failure(val reason: String) : VerificationResult()
    }

    /** Smallest units per whole token. */
    fun decimalsOf(token: String): Int = when (token.uppercase()) {
        "SOL" -> 9
        "USDC", "USDT", "USD1" -> 6
        else -> 9
    }

    /**
     * A quote for an amount in whole tokens; null when the amount is not positive. With
     * expiresInSeconds 0 the quote does not expire.
     */
    fun createQuoteFromAmount(
        recipientAddress: String,
        amount: BigDecimal,
        token: String,
        description: String,
        originalRequest: String?,
        merchantName: String?,
        expiresInSeconds: Long,
    ): PaymentQuote? {
        if (amount.signum() <= 0) return null
        val units = amount.movePointRight(decimalsOf(token)).setScale(0, RoundingMode.HALF_UP).toLong()
        val quoteId = UUID.randomUUID().toString()
        val expiresAt = if (expiresInSeconds > 0) System.currentTimeMillis() + expiresInSeconds * 1000 else 0L
        val formatted = "${amount.stripTrailingZeros().toPlainString()} ${token.uppercase()}"
        val json = JSONObject()
            .put("quote_id", quoteId)
            .put("amount", units)
            .put("token", token)
            .put("recipient", recipientAddress)
            .put("memo", "nlx402:$quoteId")
            .put("description", description)
            .put("expires_at", expiresAt)
        merchantName?.let { json.put("merchant", it) }
        originalRequest?.let { json.put("original_request", it) }
        return PaymentQuote(quoteId, units, token, formatted, recipientAddress, "nlx402:$quoteId", description, merchantName, expiresAt, json.toString())
    }

    /** The quote in a quote's JSON, as received in a payment request. */
    fun parseQuote(rawJson: String): PaymentQuote {
        val json = JSONObject(rawJson)
        val token = json.optString("token", "SOL")
        val units = json.getLong("amount")
        val whole = BigDecimal.valueOf(units).movePointLeft(decimalsOf(token)).stripTrailingZeros().toPlainString()
        return PaymentQuote(
            json.getString("quote_id"), units, token, "$whole ${token.uppercase()}", json.optString("recipient"),
            json.optString("memo"), json.optString("description"), json.optString("merchant").ifEmpty { null },
            json.optLong("expires_at"), rawJson,
        )
    }
}
