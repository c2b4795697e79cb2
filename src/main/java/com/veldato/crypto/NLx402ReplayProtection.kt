package com.veldato.crypto

import android.content.Context
import android.util.Base64
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.UsedSignature
import org.json.JSONObject

/**
 * Refuses a payment transaction signature that was already accepted, so one transfer can't pay
 * two quotes.
 */
class NLx402ReplayProtection(context: Context) {

    private val context = context.applicationContext

    private fun dao() =
        VeldaToDatabase.getInstance(context, KeyManager.getInstance(context).getDatabasePassphrase()).usedSignatureDao()

    /** Whether the signature was accepted before, for any quote and token. */
    suspend fun isSignatureUsed(signature: String, quoteId: String?, token: String?): Boolean =
        dao().isSignatureUsed(signature)

    /** Records an accepted signature; false when it was already recorded. */
    suspend fun recordSignature(
        signature: String,
        quoteId: String,
        token: String,
        recipient: String?,
        payer: String?,
        amount: Long,
    ): Boolean = dao().insert(UsedSignature(0, signature, quoteId, token, amount, System.currentTimeMillis())) != -1L

    /** How many signatures were accepted, for one quote and token or (null) for all. */
    suspend fun getSignatureCount(quoteId: String?, token: String?): Int = dao().count(quoteId, token)

    /** Forgets signatures older than maxAgeDays (for one quote and token, or all); returns how many. */
    suspend fun cleanupOldSignatures(quoteId: String?, token: String?, maxAgeDays: Int): Int =
        dao().deleteOlderThan(System.currentTimeMillis() - maxAgeDays * DAY_MS, quoteId, token)

    /**
     * Checks a payment for a quote: the payment header (Base64 JSON of quote_id, signature and
     * payer) must name this quote, signature and payer, the quote must not have expired at
     * timestampMillis, and the signature must be new. The signature is then recorded.
     */
    suspend fun verifyPaymentWithReplayProtection(
        requestId: String,
        paymentQuote: NLx402Manager.PaymentQuote,
        paymentSignature: String,
        payerAddress: String,
        timestampMillis: Long,
        appContext: Context,
        paymentHeader: String,
        keyManager: KeyManager,
    ): NLx402Manager.VerificationResult {
        val header = try {
            JSONObject(String(Base64.decode(paymentHeader, Base64.NO_WRAP), Charsets.UTF_8))
        } catch (e: Exception) {
            return NLx402Manager.VerificationResult.Failure("Malformed payment header")
        }
        if (header.optString("quote_id") != paymentQuote.quoteId || header.optString("signature") != paymentSignature ||
            header.optString("payer") != payerAddress
        ) {
            return NLx402Manager.VerificationResult.Failure("Payment header does not match request $requestId")
        }
        if (paymentQuote.expiresAt in 1 until timestampMillis) {
            return NLx402Manager.VerificationResult.Failure("Quote expired")
        }
        if (isSignatureUsed(paymentSignature, paymentQuote.quoteId, paymentQuote.token)) {
            return NLx402Manager.VerificationResult.Failure("Payment signature already used")
        }
        if (!recordSignature(paymentSignature, paymentQuote.quoteId, paymentQuote.token, paymentQuote.recipient, payerAddress, paymentQuote.amount)) {
            return NLx402Manager.VerificationResult.Failure("Payment signature already used")
        }
        return NLx402Manager.VerificationResult.Success(paymentSignature, payerAddress, paymentQuote.amount)
    }

    companion object {
        private const val DAY_MS = 24L * 60 * 60 * 1000
    }
}
