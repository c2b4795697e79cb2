package com.veldato.services

import android.content.Context
import android.util.Base64
import android.util.Log
import com.veldato.SwapActivity
import com.veldato.crypto.NLx402Manager
import com.veldato.crypto.RustBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * Token swaps through a swap aggregator's order API: an order quotes the out amount and carries the
 * unsigned transaction; the wallet signs it and the order is executed by its request id. The base
 * address comes from the "solana" preferences (swap_url), as SolanaService's endpoints do; a
 * referral quote needs the referral account set there (swap_referral).
 */
class JupiterService(context: Context) {

    private val prefs = context.getSharedPreferences("solana", Context.MODE_PRIVATE)
    private val baseUrl = prefs.getString("swap_url", DEFAULT_URL) ?: DEFAULT_URL
    private val signed = HashMap<String, String>()
    private val orders = HashMap<String, String>()

    data class JupiterOrder(val requestId: String, val transaction: String, val outAmount: String)

    /** Quotes amountLamports (the input token's smallest units) of inputMint for outputMint. */
    suspend fun getOrder(
        inputMint: String,
        outputMint: String,
        amountLamports: Long,
        userPublicKey: String,
        withReferral: Boolean = false,
    ): JupiterOrder {
        var url = "$baseUrl/order?inputMint=$inputMint&outputMint=$outputMint&amount=$amountLamports&taker=$userPublicKey"
        if (withReferral) {
            val referral = prefs.getString("swap_referral", null) ?: throw IllegalStateException("No referral account")
            url += "&referralAccount=$referral&referralFee=$REFERRAL_FEE_BPS"
        }
        val json = JSONObject(call(Request.Builder().url(url).build()))
        json.optString("error").takeIf { it.isNotEmpty() }?.let { throw IOException(it) }
        val order = JupiterOrder(json.getString("requestId"), json.getString("transaction"), json.getString("outAmount"))
        synchronized(orders) { orders[order.transaction] = order.requestId }
        return order
    }

    /** Signs an order's transaction with the wallet's 64-byte secret key; kept for execute. */
    fun signTransaction(transaction: String, secretKey: ByteArray): String {
        val tx = Base64.decode(transaction, Base64.NO_WRAP)
        require(tx[0].toInt() == 1) { "Only one signer is supported" }
        val message = tx.copyOfRange(1 + 64, tx.size)
        RustBridge.signData(message, secretKey).copyInto(tx, 1)
        val signedTx = Base64.encodeToString(tx, Base64.NO_WRAP)
        synchronized(orders) { orders[transaction]?.let { signed[it] = signedTx } }
        return signedTx
    }

    /** Sends the signed transaction of the order; the result is the transaction's signature. */
    suspend fun execute(walletId: String, requestId: String): Result<String> = runCatching {
        val signedTx = synchronized(orders) { signed.remove(requestId) } ?: throw IllegalStateException("Order $requestId is not signed")
        Log.d(TAG, "Executing swap $requestId from wallet $walletId")
        val body = JSONObject().put("signedTransaction", signedTx).put("requestId", requestId).toString()
        val json = JSONObject(call(Request.Builder().url("$baseUrl/execute").post(body.toRequestBody(JSON)).build()))
        if (json.optString("status") != "Success") throw IOException(json.optString("error", "Swap failed"))
        json.getString("signature")
    }

    /** A token amount in whole tokens from its smallest units. */
    fun fromSmallestUnits(amount: String, mint: String): Double = BigDecimal(amount).movePointLeft(decimals(mint)).toDouble()

    /** A token amount in its smallest units from whole tokens. */
    fun toSmallestUnits(amount: Double, mint: String): Long = BigDecimal.valueOf(amount).movePointRight(decimals(mint)).toLong()

    private fun decimals(mint: String): Int = NLx402Manager.decimalsOf(SwapActivity.MINTS.entries.firstOrNull { it.value == mint }?.key ?: "")

    private suspend fun call(request: Request): String = withContext(Dispatchers.IO) {
        client.newCall(request).execute().use { response ->
            val text = response.body!!.string()
            if (!response.isSuccessful) throw IOException(JSONObject(text).optString("error", "HTTP ${response.code}"))
            text
        }
    }

    companion object {
        private const val TAG = "JupiterService"
        private const val DEFAULT_URL = "https://lite-api.jup.ag/ultra/v1"
        private const val REFERRAL_FEE_BPS = 50
        const val SOL_MINT = "So11111111111111111111111111111111111111112"
        private val JSON = "application/json".toMediaType()
        private val client = OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build()
    }
}
